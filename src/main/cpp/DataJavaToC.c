/*
 * libDataJavaToC - the app's own marshalling of the camera commands, behind
 * com.renvovio.Lancensapp.DataJavaToCpp.javaToCPwd(int type, byte[] a,
 * byte[] b, int[] ints, int n).
 *
 * Request (even type): a is the output buffer, b and ints the input; returns
 * the packed length that Client.java passes to avSendIOCtrl, or -1 (unknown
 * type, or a too short for the message).
 * Response (odd type, and the camera's PUSH_MESSAGE 1536): b is what
 * avRecvIOCtrl received and n its length; fills a / ints and returns the
 * value Client.java reads, or -1 (unknown type, or fewer bytes than the
 * message needs).
 *
 * The byte layouts are those of ioctrl.h. Nothing is ever written past the
 * length of a Java array: every copy is clamped to GetArrayLength.
 */
#include <jni.h>
#include <string.h>
#include "ioctrl.h"

#if defined(__BYTE_ORDER__) && __BYTE_ORDER__ != __ORDER_LITTLE_ENDIAN__
#error "the IOCTRL messages are little-endian; this file copies them as host structs"
#endif

typedef struct {
    JNIEnv    *env;
    jbyteArray a;
    jbyteArray b;
    jintArray  ints;
    jsize      alen, blen, ilen;
} Args;

static jsize arr_len(JNIEnv *env, jarray arr)
{
    return arr == NULL ? 0 : (*env)->GetArrayLength(env, arr);
}

/* ---- inputs ---- */

/* copies b[0 .. min(blen, max)) to dst (zero filled first), returns the count */
static jsize in_bytes(const Args *x, void *dst, jsize max)
{
    jsize len = x->blen < max ? x->blen : max;
    memset(dst, 0, (size_t) max);
    if (len > 0)
        (*x->env)->GetByteArrayRegion(x->env, x->b, 0, len, (jbyte *) dst);
    return len;
}

static jbyte in_byte0(const Args *x)
{
    jbyte v = 0;
    if (x->blen > 0)
        (*x->env)->GetByteArrayRegion(x->env, x->b, 0, 1, &v);
    return v;
}

static jint in_int(const Args *x, jsize i)
{
    jint v = 0;
    if (i >= 0 && i < x->ilen)
        (*x->env)->GetIntArrayRegion(x->env, x->ints, i, 1, &v);
    return v;
}

/* ---- request output: the whole message into a, or -1 when a is too short ---- */

static jint out_msg(const Args *x, const void *msg, jsize size)
{
    if (x->alen < size)
        return -1;
    (*x->env)->SetByteArrayRegion(x->env, x->a, 0, size, (const jbyte *) msg);
    return size;
}

/* ---- response input: the first `size` bytes of b (at most n), -1 if fewer ---- */

static int in_msg(const Args *x, jint n, void *dst, jsize size)
{
    jsize have = n < x->blen ? n : x->blen;
    memset(dst, 0, (size_t) size);
    if (have < size)
        return -1;
    (*x->env)->GetByteArrayRegion(x->env, x->b, 0, size, (jbyte *) dst);
    return 0;
}

/* ---- response outputs, clamped ---- */

static void out_bytes(const Args *x, jsize off, const void *src, jsize len)
{
    if (off < 0 || off >= x->alen || len <= 0)
        return;
    if (len > x->alen - off)
        len = x->alen - off;
    (*x->env)->SetByteArrayRegion(x->env, x->a, off, len, (const jbyte *) src);
}

static void out_int(const Args *x, jsize i, jint v)
{
    if (i >= 0 && i < x->ilen)
        (*x->env)->SetIntArrayRegion(x->env, x->ints, i, 1, &v);
}

/* the answer of a response that is one SMsgAVIoctrlValue */
static jint resp_value(const Args *x, jint n)
{
    SMsgAVIoctrlValue m;
    if (in_msg(x, n, &m, sizeof m) < 0)
        return -1;
    return m.value;
}

/* ---- requests ---- */

static jint req_empty(const Args *x)
{
    SMsgAVIoctrlEmptyReq m;
    memset(&m, 0, sizeof m);
    return out_msg(x, &m, sizeof m);
}

static jint req_channel(const Args *x)
{
    SMsgAVIoctrlChannelReq m;
    memset(&m, 0, sizeof m);
    m.channel = (uint32_t) in_int(x, 0);
    return out_msg(x, &m, sizeof m);
}

/* channel = ints[0], mode = b[0] (ENVIRONMENT, VIDEOMODE, MIC, LED, IRLED, LOOPBACK) */
static jint req_set_mode(const Args *x)
{
    SMsgAVIoctrlSetModeReq m;
    memset(&m, 0, sizeof m);
    m.channel = (uint32_t) in_int(x, 0);
    m.mode = (uint8_t) in_byte0(x);
    return out_msg(x, &m, sizeof m);
}

static jint req_set_detect(const Args *x)
{
    SMsgAVIoctrlSetDetectReq m;
    m.channel = (uint32_t) in_int(x, 0);
    m.sensitivity = (uint32_t) in_int(x, 1);
    return out_msg(x, &m, sizeof m);
}

static jint req_set_password(const Args *x)
{
    /* Client.changePwd puts the old password into a[0..32) itself;
     * only the new one (b) is packed here, behind it. */
    char newpw[32];
    if (x->alen < (jsize) sizeof(SMsgAVIoctrlSetPasswdReq))
        return -1;
    in_bytes(x, newpw, sizeof newpw);
    (*x->env)->SetByteArrayRegion(x->env, x->a, 32, 32, (const jbyte *) newpw);
    return sizeof(SMsgAVIoctrlSetPasswdReq);
}

static jint req_timezone(const Args *x)
{
    SMsgAVIoctrlTimeZone m;
    memset(&m, 0, sizeof m);
    m.cbSize = sizeof m;
    m.nIsSupportTimeZone = in_int(x, 0);
    m.nGMTDiff = in_int(x, 1);
    in_bytes(x, m.szTimeZoneString, sizeof m.szTimeZoneString - 1); /* keeps the terminator */
    return out_msg(x, &m, sizeof m);
}

static jint req_set_timing(const Args *x, jint n)
{
    SMsgAVIoctrlListTiming m;
    jint count = n;
    memset(&m, 0, sizeof m);
    if (count < 0)
        count = 0;
    if (count > TIMING_SLOTS)
        count = TIMING_SLOTS;
    if (count > x->ilen / 3)
        count = x->ilen / 3;
    m.count = (uint32_t) count;
    for (jint i = 0; i < count; i++) {
        m.slot[i].mode = in_int(x, i * 3);
        m.slot[i].start = in_int(x, i * 3 + 1);
        m.slot[i].end = in_int(x, i * 3 + 2);
    }
    return out_msg(x, &m, sizeof m);
}

static jint req_system_time(const Args *x)
{
    STimeDay m;
    m.year = (uint16_t) in_int(x, 0);
    m.month = (uint8_t) in_int(x, 1);
    m.day = (uint8_t) in_int(x, 2);
    m.wday = (uint8_t) in_int(x, 3);
    m.hour = (uint8_t) in_int(x, 4);
    m.minute = (uint8_t) in_int(x, 5);
    m.second = (uint8_t) in_int(x, 6);
    return out_msg(x, &m, sizeof m);
}

static jint req_azone(const Args *x)
{
    SMsgAVIoctrlAzone m;
    m.channel = in_int(x, 0);
    m.enable = in_int(x, 1);
    m.x = in_int(x, 2);
    m.y = in_int(x, 3);
    m.width = in_int(x, 4);
    m.height = in_int(x, 5);
    return out_msg(x, &m, sizeof m);
}

static jint req_watermark(const Args *x)
{
    SMsgAVIoctrlWaterMark m;
    memset(&m, 0, sizeof m);
    m.length = (uint32_t) in_bytes(x, m.text, sizeof m.text);
    return out_msg(x, &m, sizeof m);
}

static jint pack_request(const Args *x, jint type, jint n)
{
    switch (type) {
    case IOTYPE_SETRECORD_REQ: {
        SMsgAVIoctrlSetRecordReq m;
        memset(&m, 0, sizeof m);
        m.channel = (uint32_t) in_int(x, 0);
        m.recordType = (uint32_t) in_int(x, 1);
        return out_msg(x, &m, sizeof m);
    }
    case IOTYPE_GETRECORD_REQ:
    case IOTYPE_GETMOTIONDETECT_REQ:
    case IOTYPE_GETAUDIODETECT_REQ:
    case IOTYPE_GET_ENVIRONMENT_REQ:
    case IOTYPE_GET_VIDEOMODE_REQ:
    case IOTYPE_SETPHOTO_REQ:
    case IOTYPE_GET_AZONE_REQ:
        return req_channel(x);
    case IOTYPE_LISTFILE_REQ: {
        SMsgAVIoctrlListFileReq m;
        in_bytes(x, &m, sizeof m);
        return out_msg(x, &m, sizeof m);
    }
    case IOTYPE_SETMOTIONDETECT_REQ:
    case IOTYPE_SETAUDIODETECT_REQ:
        return req_set_detect(x);
    case IOTYPE_DEVINFO_REQ:
    case IOTYPE_LISTWIFIAP_REQ:
    case IOTYPE_GET_LISTTIMING_REQ:
    case IOTYPE_GETWIFIAP_REQ:
    case IOTYPE_MEDIAINFO_REQ:
    case IOTYPE_GET_MIC_REQ:
    case IOTYPE_GET_LED_REQ:
    case IOTYPE_GET_DEVICESTATE_REQ:
    case IOTYPE_GET_IRLED_REQ:
    case IOTYPE_REBOOTAP_REQ:
    case IOTYPE_START_DOWNLOAD_REQ:
    case IOTYPE_STOP_DOWNLOAD_REQ:
    case IOTYPE_GET_WATERMARK_REQ:
    case IOTYPE_GET_LOOPBACK_REQ:
        return req_empty(x);
    case IOTYPE_SETPASSWORD_REQ:
        return req_set_password(x);
    case IOTYPE_SETWIFI_REQ: {
        SMsgAVIoctrlSetWifiReq m;
        in_bytes(x, &m, sizeof m);
        return out_msg(x, &m, sizeof m);
    }
    case IOTYPE_SET_ENVIRONMENT_REQ:
    case IOTYPE_SET_VIDEOMODE_REQ:
    case IOTYPE_SET_MIC_REQ:
    case IOTYPE_SET_LED_REQ:
    case IOTYPE_SET_IRLED_REQ:
    case IOTYPE_SET_LOOPBACK_REQ:
        return req_set_mode(x);
    case IOTYPE_FORMATEXTSTORAGE_REQ: {
        SMsgAVIoctrlFormatExtStorageReq m;
        memset(&m, 0, sizeof m);
        m.storage = (uint32_t) in_int(x, 0);
        return out_msg(x, &m, sizeof m);
    }
    case IOTYPE_GET_TIMEZONE_REQ:
    case IOTYPE_SET_TIMEZONE_REQ:
        return req_timezone(x);
    case IOTYPE_SET_LISTTIMING_REQ:
        return req_set_timing(x, n);
    case IOTYPE_SET_SYSTEMTIME_REQ:
        return req_system_time(x);
    case IOTYPE_SETWIFIAP_REQ: {
        SWifiApBlock m;
        in_bytes(x, &m, sizeof m);
        return out_msg(x, &m, sizeof m);
    }
    case IOTYPE_DELETE_FILE_REQ: {
        SMsgAVIoctrlDeleteFileReq m;
        in_bytes(x, &m, sizeof m);
        return out_msg(x, &m, sizeof m);
    }
    case IOTYPE_SET_AZONE_REQ:
        return req_azone(x);
    case IOTYPE_SET_WATERMARK_REQ:
        return req_watermark(x);
    default:
        return -1;
    }
}

/* ---- responses ---- */

static jint resp_list_file(const Args *x, jint n)
{
    SMsgAVIoctrlListFileResp head;
    SListFileEntry e;
    jint count, have = n < x->blen ? n : x->blen;
    if (in_msg(x, n, &head, sizeof head) < 0)
        return -1;
    count = (jint) head.count;
    if (count < 0 || count > LISTFILE_MAX_PAGE)
        count = LISTFILE_MAX_PAGE;
    if (count > (have - (jint) sizeof head) / (jint) sizeof e)
        count = (have - (jint) sizeof head) / (jint) sizeof e;
    if (count > x->alen / LISTFILE_NAME_LEN)
        count = x->alen / LISTFILE_NAME_LEN;
    if (count > x->ilen)
        count = x->ilen;
    for (jint i = 0; i < count; i++) {
        (*x->env)->GetByteArrayRegion(x->env, x->b, (jsize) (sizeof head + i * sizeof e),
                                      sizeof e, (jbyte *) &e);
        out_bytes(x, i * LISTFILE_NAME_LEN, e.name, LISTFILE_NAME_LEN);
        out_int(x, i, (jint) e.size);
    }
    return count;
}

static jint resp_list_wifi(const Args *x, jint n)
{
    SMsgAVIoctrlListWifiApResp head;
    SWifiAp e;
    jint count, have = n < x->blen ? n : x->blen;
    if (in_msg(x, n, &head, sizeof head) < 0)
        return -1;
    count = (jint) head.number;
    if (count < 0 || count > WIFI_MAX_LIST)
        count = WIFI_MAX_LIST;
    if (count > (have - (jint) sizeof head) / (jint) sizeof e)
        count = (have - (jint) sizeof head) / (jint) sizeof e;
    if (count > x->alen / (jint) sizeof e)
        count = x->alen / (jint) sizeof e;
    for (jint i = 0; i < count; i++) {
        (*x->env)->GetByteArrayRegion(x->env, x->b, (jsize) (sizeof head + i * sizeof e),
                                      sizeof e, (jbyte *) &e);
        out_bytes(x, i * (jsize) sizeof e, &e, sizeof e);
    }
    return count;
}

static jint unpack_response(const Args *x, jint type, jint n)
{
    switch (type) {
    case IOTYPE_SETRECORD_RESP:
    case IOTYPE_SETMOTIONDETECT_RESP:
    case IOTYPE_SETAUDIODETECT_RESP:
    case IOTYPE_SETPASSWORD_RESP:
    case IOTYPE_SETWIFI_RESP:
    case IOTYPE_SET_LISTTIMING_RESP:
    case IOTYPE_SET_SYSTEMTIME_RESP:
    case IOTYPE_SETWIFIAP_RESP:
    case IOTYPE_GET_MIC_RESP:
    case IOTYPE_SET_MIC_RESP:
    case IOTYPE_GET_LED_RESP:
    case IOTYPE_SET_LED_RESP:
    case IOTYPE_GET_IRLED_RESP:
    case IOTYPE_SET_IRLED_RESP:
    case IOTYPE_REBOOTAP_RESP:
    case IOTYPE_START_DOWNLOAD_RESP:
    case IOTYPE_STOP_DOWNLOAD_RESP:
    case IOTYPE_DELETE_FILE_RESP:
    case IOTYPE_SET_WATERMARK_RESP:
    case IOTYPE_GET_LOOPBACK_RESP:
    case IOTYPE_SET_LOOPBACK_RESP:
        return resp_value(x, n);
    case IOTYPE_GETRECORD_RESP: {
        SMsgAVIoctrlGetRecordResp m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        out_int(x, 0, (jint) m.channel);
        out_int(x, 1, (jint) m.recordType);
        return (jint) m.recordType;
    }
    case IOTYPE_LISTFILE_RESP:
        return resp_list_file(x, n);
    case IOTYPE_GETMOTIONDETECT_RESP:
    case IOTYPE_GETAUDIODETECT_RESP: {
        SMsgAVIoctrlGetDetectResp m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        out_int(x, 0, (jint) m.sensitivity);
        return (jint) m.channel;
    }
    case IOTYPE_DEVINFO_RESP: {
        SMsgAVIoctrlDeviceInfoResp m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        out_bytes(x, 0, m.model, sizeof m.model);
        out_bytes(x, 16, m.vendor, sizeof m.vendor);
        out_bytes(x, 32, &m.version, sizeof m.version);
        out_int(x, 0, (jint) m.total);
        out_int(x, 1, (jint) m.free);
        return (jint) m.channel;
    }
    case IOTYPE_LISTWIFIAP_RESP:
        return resp_list_wifi(x, n);
    case IOTYPE_SET_ENVIRONMENT_RESP: {
        SMsgAVIoctrlSetModeResp m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        out_bytes(x, 0, &m.result, 1);
        return m.result;
    }
    case IOTYPE_GET_ENVIRONMENT_RESP: {
        SMsgAVIoctrlGetModeResp m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        out_bytes(x, 0, &m.mode, 1);
        return m.mode;
    }
    case IOTYPE_SET_VIDEOMODE_RESP: {
        SMsgAVIoctrlSetModeResp m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        out_bytes(x, 0, &m.result, 1);
        out_int(x, 0, (jint) m.channel);
        return m.result;
    }
    case IOTYPE_GET_VIDEOMODE_RESP: {
        SMsgAVIoctrlGetModeResp m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        out_bytes(x, 0, &m.mode, 1);
        out_int(x, 0, (jint) m.channel);
        return m.mode;
    }
    case IOTYPE_FORMATEXTSTORAGE_RESP: {
        SMsgAVIoctrlFormatExtStorageResp m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        return m.result;
    }
    case IOTYPE_GET_TIMEZONE_RESP:
    case IOTYPE_SET_TIMEZONE_RESP: {
        SMsgAVIoctrlTimeZone m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        m.szTimeZoneString[sizeof m.szTimeZoneString - 1] = 0;
        out_int(x, 0, m.nIsSupportTimeZone);
        out_int(x, 1, m.nGMTDiff);
        out_bytes(x, 0, m.szTimeZoneString, sizeof m.szTimeZoneString);
        return m.cbSize;
    }
    case IOTYPE_SETPHOTO_RESP: {
        SMsgAVIoctrlSetPhotoResp m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        out_int(x, 0, (jint) m.channel);
        return m.result;
    }
    case IOTYPE_GET_LISTTIMING_RESP: {
        SMsgAVIoctrlListTiming m;
        jint count;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        count = (jint) m.count;
        if (count < 0 || count > TIMING_SLOTS)
            count = TIMING_SLOTS;
        for (jint i = 0; i < TIMING_SLOTS; i++) {
            out_int(x, i * 3, m.slot[i].mode);
            out_int(x, i * 3 + 1, m.slot[i].start);
            out_int(x, i * 3 + 2, m.slot[i].end);
        }
        return count;
    }
    case IOTYPE_GETWIFIAP_RESP: {
        SWifiApBlock m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        out_bytes(x, 0, &m, sizeof m);
        return 0;
    }
    case IOTYPE_MEDIAINFO_RESP: {
        SMsgAVIoctrlMediaInfoResp m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        out_int(x, 0, (jint) m.total);
        out_int(x, 1, (jint) m.free);
        return (jint) m.fileCount;
    }
    case IOTYPE_GET_DEVICESTATE_RESP: {
        SMsgAVIoctrlDeviceStateResp m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        out_int(x, 0, m.sd);
        out_int(x, 1, m.record);
        out_int(x, 2, m.led);
        out_int(x, 3, m.videoMode);
        out_int(x, 4, m.battery);
        out_int(x, 5, m.temperature);
        return 6;
    }
    case IOTYPE_SET_AZONE_RESP: {
        jint r = resp_value(x, n);
        jbyte b = (jbyte) r;
        out_bytes(x, 0, &b, 1);
        return r;
    }
    case IOTYPE_GET_AZONE_RESP: {
        SMsgAVIoctrlAzone m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        out_int(x, 0, m.channel);
        out_int(x, 1, m.enable);
        out_int(x, 2, m.x);
        out_int(x, 3, m.y);
        out_int(x, 4, m.width);
        out_int(x, 5, m.height);
        return 1;
    }
    case IOTYPE_GET_WATERMARK_RESP: {
        SMsgAVIoctrlWaterMark m;
        jint len;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        len = (jint) m.length;
        if (len < 0 || len > WATERMARK_LEN)
            len = WATERMARK_LEN;
        memset(m.text + len, 0, (size_t) (WATERMARK_LEN - len));
        out_bytes(x, 0, m.text, WATERMARK_LEN);
        return len;
    }
    case IOTYPE_PUSH_MESSAGE: {
        SMsgAVIoctrlPushMessage m;
        if (in_msg(x, n, &m, sizeof m) < 0)
            return -1;
        out_bytes(x, 0, m.uid, sizeof m.uid);
        out_bytes(x, 32, m.message, sizeof m.message);
        out_int(x, 0, m.time.year);
        out_int(x, 1, m.time.month);
        out_int(x, 2, m.time.day);
        out_int(x, 3, m.time.wday);
        out_int(x, 4, m.time.hour);
        out_int(x, 5, m.time.minute);
        out_int(x, 6, m.time.second);
        return 1;
    }
    default:
        return -1;
    }
}

JNIEXPORT jint JNICALL
Java_com_renvovio_Lancensapp_DataJavaToCpp_javaToCPwd(JNIEnv *env, jclass cls, jint type,
                                                      jbyteArray a, jbyteArray b,
                                                      jintArray ints, jint n)
{
    Args x;
    (void) cls;
    x.env = env;
    x.a = a;
    x.b = b;
    x.ints = ints;
    x.alen = arr_len(env, a);
    x.blen = arr_len(env, b);
    x.ilen = arr_len(env, ints);
    if (type == IOTYPE_PUSH_MESSAGE || (type & 1))
        return unpack_response(&x, type, n);
    return pack_request(&x, type, n);
}
