/*
 * Loads the GL2JNILib library when first used and exposes native calls that set up, step and
 * render frames from byte arrays.
 */
package com.renvovio.Lancensapp;

public class GL2JNILib
{
    static {

        System.loadLibrary("GL2JNILib");
    }

    public static native void init(int width, int height);
    public static native void step();

    public static native void renderFrame(byte[] data,int len,int len2);
    public static native void renderFrame2(byte[] data,int arg1,int arg2,int len,int len2);


}
