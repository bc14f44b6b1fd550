/*
 * Loads the DataJava2c library on first use and exposes two native calls, changeData and
 * getStringData.
 */
package com.renvovio.Lancensapp;

public class Datajava2c
{
    static {

        System.loadLibrary("DataJava2c");
    }





    public static native int  changeData(int nType, byte[] data, String username, int[] dateSize, int nResvSize);


    public static native String getStringData(int nType);

}
