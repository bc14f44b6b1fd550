/*
 * Opens the SQLite database Device.db at version 1 and creates one table, DeviceInfo, holding a
 * row per device: uid, name, account, password, a position number and an autoincrement _id. The
 * column names are public so callers can build their queries from them.
 */
package com.renvovio.newzetta;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class Database extends SQLiteOpenHelper
{
    private static final String DB_NAME = "Device.db";
    public static final String TABLE_NAME = "DeviceInfo";
    /**
     * Uses the platform _id column name, which cursor adapters expect as the row id.
     */
    public static final String ID = BaseColumns._ID;
    public static final String DEVICE_UID = "Uid";
    public static final String DEVICE_NAME = "Name";
    public static final String DEVICE_ACC = "account";
    public static final String DEVICE_PWD = "Password";
    public static final String DEVICE_IN_QUAD_POSITION = "inQuadPosition";

    public Database(Context context)
    {
        super(context, DB_NAME, null, 1);
    }

    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler)
    {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Every text column carries a default and inQuadPosition defaults to -1, so an insert may
        // omit any of them; _id is assigned automatically.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + DEVICE_UID + " TEXT DEFAULT \"\"," +
                DEVICE_NAME + " TEXT DEFAULT \"\"," +
                DEVICE_ACC + " TEXT DEFAULT \"\"," +
                DEVICE_PWD + " TEXT DEFAULT \"\"," +
                DEVICE_IN_QUAD_POSITION + " INTEGER DEFAULT -1," +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT)");
    }

    /**
     * Raising the version would call this method, which leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
