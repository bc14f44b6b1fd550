/*
 * Declares static native video and audio decoding and G.711 encoding calls, each returning an int,
 * backed by the NetLib and ServerInterface libraries.
 */
package com.renvovio.Lancensapp;

public class JNIInterface
{
    static {
        // Both libraries load once, NetLib first, during class initialization; if either fails, an
        // UnsatisfiedLinkError is thrown and no native method here can be used.
        System.loadLibrary("NetLib");
        System.loadLibrary("ServerInterface");
    }
    public  static native  int initInterface();
    public  static native  int initVideo(int vtype);
    public  static native  int initMoreDecode(int num);
    public  static native  int decodeVideo(byte[] data ,int len);//返回长度和状态
    public  static native  int getFrame(byte[] buf); //返回rgb数据和状态

    public  static native  int decodeVideoMore(byte[] data,int len,int pos);
    public  static native  int getFrameMore(byte[] buf,int[] wm,int p);

    public  static native  int decodeAudio(byte[] data,int len);
    public  static native  int getPcmAudio(byte[] buf);
    public  static native  int encodeG711Audio(byte[] pcmaudio,byte[] g711audio,int len);
    public  static native  int decodeG711Audio(byte[] g711audio,byte[] pcmaudio,int len);

    public  static native  int decodeAacAudio(byte[] data,byte[] pcm,int len);

    public  static native  int getBitmapBufferP(byte[] pointer,int size);
    public  static native  int GetAudioBuf(byte[] pPCMBuffer);

}
