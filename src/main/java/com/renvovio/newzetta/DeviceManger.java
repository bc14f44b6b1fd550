/*
 * Stores the camera list in an SQLite table through the Database helper and keeps a per-camera
 * notification switch in SharedPreferences. Every method is static and opens its own Database
 * instance, then closes the connection before returning, so no connection stays open between
 * calls. Adding a camera also turns its notifications on, so the two stores start out in step.
 */
package com.renvovio.newzetta;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DeviceManger {

    /**
     * Used both as the SharedPreferences file name and as the key prefix, so the key for uid "X"
     * is "notifyX".
     */
    public static final String SP_TAG = "notify";

    /**
     * Reads every row of the device table into DeviceInfo objects in cursor order. An empty table
     * gives an empty list, not null. The cursor and the database are closed before returning.
     */
    public static ArrayList<DeviceInfo> getDevicesInfo(Context context) {

        ArrayList<DeviceInfo> devices = new ArrayList<>();

        Database db = new Database(context);
        SQLiteDatabase dbRead = db.getReadableDatabase();
        Cursor cursor = dbRead.query(Database.TABLE_NAME, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndex(Database.DEVICE_UID));
            String name = cursor.getString(cursor.getColumnIndex(Database.DEVICE_NAME));
            String acc = cursor.getString(cursor.getColumnIndex(Database.DEVICE_ACC));
            String pwd = cursor.getString(cursor.getColumnIndex(Database.DEVICE_PWD));
            // Columns are looked up by name each row, so the order of the columns in the table
            // does not matter here.
            int inQuadPosition = cursor.getInt(cursor.getColumnIndex(Database.DEVICE_IN_QUAD_POSITION));
            int _id = cursor.getInt(cursor.getColumnIndex(Database.ID));
            System.out.println("DeviceManger >>>getDevicesInfo id=" +_id);

            DeviceInfo deviceInfo = new DeviceInfo(uid, name, acc, pwd, inQuadPosition,_id);
            devices.add(deviceInfo);
        }
        cursor.close();
        dbRead.close();
        return devices;
    }

    /**
     * Turns notifications on for the uid before the row is written, so a new camera starts with
     * alerts enabled.
     */
    public static void saveDevice(Context context, DeviceInfo deviceInfo) {

        setNotifyEnable(context,deviceInfo.getUid(),true);

        Database db = new Database(context);
        SQLiteDatabase dbWrite = db.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Database.DEVICE_NAME, deviceInfo.getName());
        values.put(Database.DEVICE_UID, deviceInfo.getUid());
        values.put(Database.DEVICE_ACC, deviceInfo.getAccount());
        values.put(Database.DEVICE_PWD, deviceInfo.getPassword());
        // Only name, uid, account and password are written; quad position and id are not set here.
        // This method does not check whether the uid already exists, so callers check first, as
        // ImportCamActivity does.
        dbWrite.insert(Database.TABLE_NAME, null, values);

        dbWrite.close();
    }

    public static void deleteDevice(Context context, String uid) {
        Database db = new Database(context);
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        // Matches on uid, so every row with that uid is removed. The uid is bound as a parameter,
        // not joined into the SQL text.
        dbWrite.execSQL("DELETE FROM DeviceInfo where Uid=?", new Object[]{uid});
        dbWrite.close();

    }

    /**
     * Matches on _id rather than uid, so this can rename a device's uid and also set its quad
     * position, which saveDevice never writes.
     */
    public static void updateDevice(Context context, DeviceInfo deviceInfo) {
        Database db = new Database(context);
        SQLiteDatabase dbWrite = db.getWritableDatabase();
        dbWrite.execSQL("UPDATE DeviceInfo set Name=?,Uid=?,account=?,Password=?,inQuadPosition=? where _id=?",
                new Object[]{deviceInfo.getName(), deviceInfo.getUid(), deviceInfo.getAccount(), deviceInfo.getPassword(), deviceInfo.getQuadPosition(), deviceInfo.getId()});
        System.out.println("DeviceManger >>>> updateDevice id="+ deviceInfo.getId()+">>uid="+deviceInfo.getUid());
        dbWrite.close();
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded; that result is passed
     * back to the caller.
     */
    public static boolean setNotifyEnable(Context context, String uid, boolean enable) {
        SharedPreferences sp = context.getSharedPreferences(SP_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(SP_TAG + uid, enable);
        return edit.commit();
    }

    /**
     * Returns true when no value was ever stored, so notifications count as on by default.
     */
    public static boolean getNotifyEnable(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(SP_TAG, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_TAG + uid, true);
    }



}
