/*
 * Stand-in for the camera maker's media library (libNetLib.so), which is not
 * available. It is the decoding core of the stand-in: H.264 decoding handed to
 * FFmpeg's libavcodec, one decoder per position (quad slot) behind its own
 * mutex; the last picture kept as YUV420p and also given out as a 24-bit BMP;
 * G.711 A-law decoded to 16-bit PCM and queued in a small ring buffer.
 * The JNI entry points that JNIInterface declares live in ServerInterface.c
 * (libServerInterface.so), which links against this library. API: NetLib.h.
 *
 * Build: gcc -shared -fPIC -O2 -Wall -Wl,-soname,libNetLib.so NetLib.c
 *        -o libNetLib.so -lavcodec -lavutil -lpthread
 */
#include "NetLib.h"

#include <errno.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include <libavcodec/avcodec.h>
#include <libavutil/log.h>
#include <libavutil/pixfmt.h>

/* ------------------------------------------------------------------ */
/* One-time set-up                                                      */

typedef struct {
    pthread_mutex_t lock;
    AVCodecContext *ctx;
    AVPacket *pkt;
    AVFrame *frame;
    unsigned char *yuv;   /* last picture, packed Y, U, V */
    int yuv_cap;
    int w, h;             /* its size; 0 while there is none */
    int full_range;       /* yuvj420p (JPEG range) rather than yuv420p */
    int fresh;            /* not handed out by nl_video_get_yuv yet */
} nl_slot;

#define NL_RING_CAP 16000 /* 1 s of 8 kHz 16-bit mono */

static nl_slot slots[NL_MAX_POS];

static pthread_mutex_t ring_lock;
static pthread_cond_t ring_cond;
static unsigned char ring[NL_RING_CAP];
static int ring_head, ring_len;

static pthread_once_t once = PTHREAD_ONCE_INIT;

static void init_once(void)
{
    pthread_condattr_t ca;
    int i;

    for (i = 0; i < NL_MAX_POS; i++) {
        memset(&slots[i], 0, sizeof(slots[i]));
        pthread_mutex_init(&slots[i].lock, NULL);
    }
    pthread_mutex_init(&ring_lock, NULL);
    pthread_condattr_init(&ca);
    pthread_condattr_setclock(&ca, CLOCK_MONOTONIC);
    pthread_cond_init(&ring_cond, &ca);
    pthread_condattr_destroy(&ca);
    av_log_set_level(AV_LOG_ERROR);
}

static void ensure_init(void)
{
    pthread_once(&once, init_once);
}

/* ------------------------------------------------------------------ */
/* Video                                                                */

/* Called with s->lock held. */
static void close_slot(nl_slot *s)
{
    avcodec_free_context(&s->ctx);
    av_packet_free(&s->pkt);
    av_frame_free(&s->frame);
}

/* Called with s->lock held. Returns 0 when the decoder is ready. */
static int open_slot(nl_slot *s)
{
    const AVCodec *codec;

    if (s->ctx)
        return 0;
    codec = avcodec_find_decoder(AV_CODEC_ID_H264);
    if (!codec)
        return -1;
    s->ctx = avcodec_alloc_context3(codec);
    s->pkt = av_packet_alloc();
    s->frame = av_frame_alloc();
    if (!s->ctx || !s->pkt || !s->frame)
        goto fail;
    s->ctx->thread_count = 1;                 /* no frame-threading delay */
    s->ctx->flags |= AV_CODEC_FLAG_LOW_DELAY; /* no B-frames: output at once */
    if (avcodec_open2(s->ctx, codec, NULL) < 0)
        goto fail;
    return 0;
fail:
    close_slot(s);
    return -1;
}

int nl_video_init(int n)
{
    int i, ready = 0;

    ensure_init();
    if (n < 1)
        return -1;
    if (n > NL_MAX_POS)
        n = NL_MAX_POS;
    for (i = 0; i < n; i++) {
        nl_slot *s = &slots[i];
        pthread_mutex_lock(&s->lock);
        if (open_slot(s) == 0)
            ready++;
        pthread_mutex_unlock(&s->lock);
    }
    return ready == n ? n : -1;
}

/* Called with s->lock held: keeps f as the slot's last picture. */
static int store_frame(nl_slot *s, const AVFrame *f)
{
    int w = f->width, h = f->height, cw, ch, need, y;
    unsigned char *d;

    if (f->format != AV_PIX_FMT_YUV420P && f->format != AV_PIX_FMT_YUVJ420P)
        return -1;
    if (w <= 0 || h <= 0 || w > 8192 || h > 8192)
        return -1;
    cw = (w + 1) / 2;
    ch = (h + 1) / 2;
    need = w * h + 2 * cw * ch;
    if (need > s->yuv_cap) {
        unsigned char *p = realloc(s->yuv, need);
        if (!p)
            return -1;
        s->yuv = p;
        s->yuv_cap = need;
    }
    d = s->yuv;
    for (y = 0; y < h; y++, d += w)
        memcpy(d, f->data[0] + (ptrdiff_t)y * f->linesize[0], w);
    for (y = 0; y < ch; y++, d += cw)
        memcpy(d, f->data[1] + (ptrdiff_t)y * f->linesize[1], cw);
    for (y = 0; y < ch; y++, d += cw)
        memcpy(d, f->data[2] + (ptrdiff_t)y * f->linesize[2], cw);
    s->w = w;
    s->h = h;
    s->full_range = f->format == AV_PIX_FMT_YUVJ420P
                    || f->color_range == AVCOL_RANGE_JPEG;
    s->fresh = 1;
    return need;
}

int nl_video_decode(int pos, const unsigned char *data, int len)
{
    nl_slot *s;
    int sent, r, got = 0;

    ensure_init();
    if (pos < 0 || pos >= NL_MAX_POS || !data || len <= 0)
        return -1;
    s = &slots[pos];
    pthread_mutex_lock(&s->lock);
    /* A position that initMoreDecode did not cover gets its decoder now. */
    if (open_slot(s) < 0 || av_new_packet(s->pkt, len) < 0) {
        pthread_mutex_unlock(&s->lock);
        return -1;
    }
    memcpy(s->pkt->data, data, len); /* av_new_packet zeroes the padding */
    sent = avcodec_send_packet(s->ctx, s->pkt);
    av_packet_unref(s->pkt);
    while ((r = avcodec_receive_frame(s->ctx, s->frame)) == 0) {
        int n = store_frame(s, s->frame);
        if (n > 0)
            got = n;
        av_frame_unref(s->frame);
    }
    pthread_mutex_unlock(&s->lock);
    if (got > 0)
        return got;
    return sent < 0 ? -1 : 0;
}

int nl_video_get_yuv(int pos, unsigned char *dst, int cap, int *w, int *h)
{
    nl_slot *s;
    int len;

    ensure_init();
    if (pos < 0 || pos >= NL_MAX_POS || !dst || cap < 0)
        return -1;
    s = &slots[pos];
    pthread_mutex_lock(&s->lock);
    if (!s->fresh || s->w <= 0) {
        pthread_mutex_unlock(&s->lock);
        return 0;
    }
    len = s->w * s->h + 2 * ((s->w + 1) / 2) * ((s->h + 1) / 2);
    if (len > cap) {
        pthread_mutex_unlock(&s->lock);
        return -1;
    }
    memcpy(dst, s->yuv, len);
    if (w)
        *w = s->w;
    if (h)
        *h = s->h;
    s->fresh = 0;
    pthread_mutex_unlock(&s->lock);
    return len;
}

static unsigned char clamp255(int v)
{
    return v < 0 ? 0 : v > 255 ? 255 : (unsigned char)v;
}

static void put_le16(unsigned char *p, unsigned v)
{
    p[0] = v & 0xff;
    p[1] = (v >> 8) & 0xff;
}

static void put_le32(unsigned char *p, uint32_t v)
{
    p[0] = v & 0xff;
    p[1] = (v >> 8) & 0xff;
    p[2] = (v >> 16) & 0xff;
    p[3] = (v >> 24) & 0xff;
}

int nl_video_get_bmp(int pos, unsigned char *dst, int cap)
{
    nl_slot *s;
    int w, h, cw, stride, size, x, y;
    const unsigned char *py, *pu, *pv;

    ensure_init();
    if (pos < 0 || pos >= NL_MAX_POS || !dst || cap <= 0)
        return 0;
    s = &slots[pos];
    pthread_mutex_lock(&s->lock);
    w = s->w;
    h = s->h;
    if (w <= 0 || h <= 0) {
        pthread_mutex_unlock(&s->lock);
        return 0;
    }
    stride = (w * 3 + 3) & ~3;
    size = 54 + stride * h;
    if (size > cap) {
        pthread_mutex_unlock(&s->lock);
        return 0;
    }
    /* BITMAPFILEHEADER */
    memset(dst, 0, 54);
    dst[0] = 'B';
    dst[1] = 'M';
    put_le32(dst + 2, size);
    put_le32(dst + 10, 54);
    /* BITMAPINFOHEADER: positive height = bottom-up rows */
    put_le32(dst + 14, 40);
    put_le32(dst + 18, w);
    put_le32(dst + 22, h);
    put_le16(dst + 26, 1);
    put_le16(dst + 28, 24);
    put_le32(dst + 30, 0); /* BI_RGB */
    put_le32(dst + 34, stride * h);
    put_le32(dst + 38, 2835); /* 72 dpi */
    put_le32(dst + 42, 2835);

    cw = (w + 1) / 2;
    py = s->yuv;
    pu = py + w * h;
    pv = pu + cw * ((h + 1) / 2);
    for (y = 0; y < h; y++) {
        unsigned char *row = dst + 54 + (size_t)(h - 1 - y) * stride;
        const unsigned char *ly = py + (size_t)y * w;
        const unsigned char *lu = pu + (size_t)(y / 2) * cw;
        const unsigned char *lv = pv + (size_t)(y / 2) * cw;
        for (x = 0; x < w; x++) {
            int Y = ly[x], d = lu[x / 2] - 128, e = lv[x / 2] - 128, r, g, b;
            if (s->full_range) { /* JPEG range, BT.601 */
                r = Y * 256 + 359 * e;
                g = Y * 256 - 88 * d - 183 * e;
                b = Y * 256 + 454 * d;
            } else {             /* video range, BT.601 */
                int c = (Y - 16) * 298;
                r = c + 409 * e;
                g = c - 100 * d - 208 * e;
                b = c + 516 * d;
            }
            row[3 * x] = clamp255((b + 128) >> 8);
            row[3 * x + 1] = clamp255((g + 128) >> 8);
            row[3 * x + 2] = clamp255((r + 128) >> 8);
        }
        memset(row + 3 * w, 0, stride - 3 * w);
    }
    pthread_mutex_unlock(&s->lock);
    return size;
}

/* ------------------------------------------------------------------ */
/* Audio                                                                */

short nl_alaw_to_linear(unsigned char code)
{
    int a = code ^ 0x55;
    int t = (a & 0x0f) << 4;
    int seg = (a & 0x70) >> 4;

    if (seg == 0)
        t += 8;
    else
        t = (t + 0x108) << (seg - 1);
    return (short)((a & 0x80) ? t : -t);
}

int nl_alaw_decode(const unsigned char *in, int n, unsigned char *out)
{
    int i;

    for (i = 0; i < n; i++) {
        unsigned short v = (unsigned short)nl_alaw_to_linear(in[i]);
        out[2 * i] = v & 0xff;
        out[2 * i + 1] = v >> 8;
    }
    return 2 * n;
}

void nl_audio_push(const unsigned char *pcm, int len)
{
    int i;

    ensure_init();
    if (!pcm || len <= 0)
        return;
    len &= ~1;
    if (len > NL_RING_CAP) { /* keep only the newest second */
        pcm += len - NL_RING_CAP;
        len = NL_RING_CAP;
    }
    pthread_mutex_lock(&ring_lock);
    if (ring_len + len > NL_RING_CAP) { /* drop the oldest */
        int drop = ring_len + len - NL_RING_CAP;
        ring_head = (ring_head + drop) % NL_RING_CAP;
        ring_len -= drop;
    }
    for (i = 0; i < len; i++)
        ring[(ring_head + ring_len + i) % NL_RING_CAP] = pcm[i];
    ring_len += len;
    pthread_cond_broadcast(&ring_cond);
    pthread_mutex_unlock(&ring_lock);
}

int nl_audio_pop(unsigned char *dst, int cap, int wait_ms)
{
    int n, i;

    ensure_init();
    if (!dst || cap <= 0)
        return 0;
    pthread_mutex_lock(&ring_lock);
    if (ring_len == 0 && wait_ms > 0) {
        struct timespec ts;
        clock_gettime(CLOCK_MONOTONIC, &ts);
        ts.tv_sec += wait_ms / 1000;
        ts.tv_nsec += (long)(wait_ms % 1000) * 1000000L;
        if (ts.tv_nsec >= 1000000000L) {
            ts.tv_sec++;
            ts.tv_nsec -= 1000000000L;
        }
        while (ring_len == 0)
            if (pthread_cond_timedwait(&ring_cond, &ring_lock, &ts) == ETIMEDOUT)
                break;
    }
    n = ring_len < cap ? ring_len : cap;
    n &= ~1;
    for (i = 0; i < n; i++)
        dst[i] = ring[(ring_head + i) % NL_RING_CAP];
    ring_head = (ring_head + n) % NL_RING_CAP;
    ring_len -= n;
    pthread_mutex_unlock(&ring_lock);
    return n;
}
