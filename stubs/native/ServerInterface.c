/*
 * Stand-in for the camera maker's media library (libServerInterface.so),
 * which is not available. It holds the JNI entry points of
 * com.renvovio.Lancensapp.JNIInterface that the app calls, and hands the work
 * to the decoding core in NetLib.c (libNetLib.so, API in NetLib.h), which it
 * is linked against (rpath $ORIGIN, so the loader finds it next to this one).
 *
 * Only the natives the app calls are here: initMoreDecode, decodeVideoMore,
 * getFrameMore, getBitmapBufferP, decodeAudio, GetAudioBuf, decodeG711Audio,
 * getPcmAudio. initInterface, initVideo, decodeVideo, getFrame,
 * encodeG711Audio and decodeAacAudio are declared in JNIInterface but called
 * by nothing, so they are left out. Nothing here writes past a Java array.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include
 *        -I$JAVA_HOME/include/linux ServerInterface.c -o libServerInterface.so
 *        -L. -lNetLib -Wl,-rpath,'$ORIGIN'
 */
#include <jni.h>
#include <stdlib.h>

#include "NetLib.h"

/* How long getPcmAudio / GetAudioBuf wait for sound before answering 0:
 * AudioPlayer calls them in a loop without sleeping when it gets 0. */
#define AUDIO_WAIT_MS 20

#define JNI_FN(name) Java_com_renvovio_Lancensapp_JNIInterface_##name

/* initMoreDecode(num): decoders for positions 0..num-1 (kept if they exist).
 * Returns num, or -1. */
JNIEXPORT jint JNICALL JNI_FN(initMoreDecode)(JNIEnv *env, jclass cls, jint num)
{
    (void)env;
    (void)cls;
    return nl_video_init(num);
}

/* decodeVideoMore(data, len, pos): one H.264 access unit on decoder pos.
 * Returns the YUV420p size of the picture it produced, 0 for none, -1 on
 * error. */
JNIEXPORT jint JNICALL JNI_FN(decodeVideoMore)(JNIEnv *env, jclass cls,
        jbyteArray data, jint len, jint pos)
{
    jbyte *p;
    jint ret;

    (void)cls;
    if (!data || len <= 0)
        return -1;
    if (len > (*env)->GetArrayLength(env, data))
        len = (*env)->GetArrayLength(env, data);
    p = (*env)->GetByteArrayElements(env, data, NULL);
    if (!p)
        return -1;
    ret = nl_video_decode(pos, (const unsigned char *)p, len);
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    return ret;
}

/* getFrameMore(buf, wh, pos): pos's new picture as YUV420p (Y, U, V tightly
 * packed) into buf and {width, height} into wh. Returns its length; 0 when no
 * new picture was decoded since the last call (buf and wh untouched); -1 when
 * buf or wh is too small or pos is bad. */
JNIEXPORT jint JNICALL JNI_FN(getFrameMore)(JNIEnv *env, jclass cls,
        jbyteArray buf, jintArray wh, jint pos)
{
    void *p;
    int w = 0, h = 0;
    jint ret, cap, dims[2];

    (void)cls;
    if (!buf || !wh || (*env)->GetArrayLength(env, wh) < 2)
        return -1;
    cap = (*env)->GetArrayLength(env, buf);
    /* no other JNI calls until the array is released */
    p = (*env)->GetPrimitiveArrayCritical(env, buf, NULL);
    if (!p)
        return -1;
    ret = nl_video_get_yuv(pos, p, cap, &w, &h);
    (*env)->ReleasePrimitiveArrayCritical(env, buf, p, ret > 0 ? 0 : JNI_ABORT);
    if (ret > 0) {
        dims[0] = w;
        dims[1] = h;
        (*env)->SetIntArrayRegion(env, wh, 0, 2, dims);
    }
    return ret;
}

/* getBitmapBufferP(buf, pos): pos's last picture as a 24-bit BMP file image.
 * Returns its length, 0 when there is none or it does not fit (never
 * negative: LiveActivity hands it straight to BitmapFactory.decodeByteArray). */
JNIEXPORT jint JNICALL JNI_FN(getBitmapBufferP)(JNIEnv *env, jclass cls,
        jbyteArray buf, jint pos)
{
    void *p;
    jint ret, cap;

    (void)cls;
    if (!buf)
        return 0;
    cap = (*env)->GetArrayLength(env, buf);
    /* no other JNI calls until the array is released */
    p = (*env)->GetPrimitiveArrayCritical(env, buf, NULL);
    if (!p)
        return 0;
    ret = nl_video_get_bmp(pos, p, cap);
    (*env)->ReleasePrimitiveArrayCritical(env, buf, p, ret > 0 ? 0 : JNI_ABORT);
    return ret;
}

/* Decodes up to len A-law bytes of g711 and queues the PCM.
 * If pcm is not NULL, also copies the PCM into it (as much as fits).
 * Returns the number of PCM bytes copied into pcm, or queued when pcm is
 * NULL; -1 on bad arguments. */
static jint decode_alaw(JNIEnv *env, jbyteArray g711, jbyteArray pcm, jint len)
{
    unsigned char *in, *out;
    jint n;

    if (!g711 || len <= 0)
        return -1;
    if (len > (*env)->GetArrayLength(env, g711))
        len = (*env)->GetArrayLength(env, g711);
    in = malloc((size_t)len * 3);
    if (!in)
        return -1;
    out = in + len;
    (*env)->GetByteArrayRegion(env, g711, 0, len, (jbyte *)in);
    n = nl_alaw_decode(in, len, out);
    nl_audio_push(out, n);
    if (pcm) {
        if (n > (*env)->GetArrayLength(env, pcm))
            n = (*env)->GetArrayLength(env, pcm);
        (*env)->SetByteArrayRegion(env, pcm, 0, n, (const jbyte *)out);
    }
    free(in);
    return n;
}

/* Takes queued PCM into buf (waiting up to AUDIO_WAIT_MS for some).
 * Returns the byte count, 0 when there is none. */
static jint take_pcm(JNIEnv *env, jbyteArray buf)
{
    unsigned char tmp[16000];
    jint cap, n;

    if (!buf)
        return 0;
    cap = (*env)->GetArrayLength(env, buf);
    if (cap > (jint)sizeof(tmp))
        cap = sizeof(tmp);
    n = nl_audio_pop(tmp, cap, AUDIO_WAIT_MS);
    if (n > 0)
        (*env)->SetByteArrayRegion(env, buf, 0, n, (const jbyte *)tmp);
    return n;
}

/* decodeAudio(data, len): SDK <= 23 path of Client's AudioThread.
 * G.711 A-law -> queued 16-bit PCM. Returns the PCM bytes queued. */
JNIEXPORT jint JNICALL JNI_FN(decodeAudio)(JNIEnv *env, jclass cls,
        jbyteArray data, jint len)
{
    (void)cls;
    return decode_alaw(env, data, NULL, len);
}

/* GetAudioBuf(buf): SDK <= 23 path of AudioPlayer. Queued PCM into buf. */
JNIEXPORT jint JNICALL JNI_FN(GetAudioBuf)(JNIEnv *env, jclass cls,
        jbyteArray buf)
{
    (void)cls;
    return take_pcm(env, buf);
}

/* decodeG711Audio(g711, pcm, len): SDK > 23 path of Client's AudioThread.
 * G.711 A-law -> 16-bit PCM, queued for getPcmAudio and also copied into pcm.
 * Returns the PCM bytes written into pcm (2 per A-law byte when it fits). */
JNIEXPORT jint JNICALL JNI_FN(decodeG711Audio)(JNIEnv *env, jclass cls,
        jbyteArray g711, jbyteArray pcm, jint len)
{
    (void)cls;
    if (!pcm)
        return -1;
    return decode_alaw(env, g711, pcm, len);
}

/* getPcmAudio(buf): SDK > 23 path of AudioPlayer. Queued PCM into buf. */
JNIEXPORT jint JNICALL JNI_FN(getPcmAudio)(JNIEnv *env, jclass cls,
        jbyteArray buf)
{
    (void)cls;
    return take_pcm(env, buf);
}
