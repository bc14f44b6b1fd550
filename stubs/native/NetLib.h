/*
 * Stand-in for the camera maker's media library (libNetLib.so), which is not
 * available. This header is the tiny C API of the stand-in's decoding core
 * (NetLib.c); the JNI layer in ServerInterface.c (libServerInterface.so) is
 * its only user.
 *
 * Video: up to NL_MAX_POS H.264 decoders ("positions", one per quad slot),
 * each with its own mutex, decoding through FFmpeg's libavcodec. Each keeps
 * the last decoded picture as tightly packed planar YUV420p.
 * Audio: G.711 A-law -> 16-bit little-endian PCM (8 kHz mono), queued in one
 * mutex-protected ring buffer for the player.
 */
#ifndef NETLIB_H
#define NETLIB_H

#ifdef __cplusplus
extern "C" {
#endif

#define NL_MAX_POS 16

/* Makes sure positions 0..n-1 have a decoder (n is clamped to NL_MAX_POS).
 * Decoders that already exist are kept, so calling it again is harmless.
 * Returns the number of positions ready, or -1 (n < 1 or out of memory). */
int nl_video_init(int n);

/* Decodes one H.264 access unit (Annex-B) on position pos.
 * Returns the size in bytes of the YUV420p picture when the unit produced a
 * picture, 0 when it produced none (e.g. parameter sets only, or waiting for
 * the first keyframe), -1 on bad arguments or a decoder error. */
int nl_video_decode(int pos, const unsigned char *data, int len);

/* Copies pos's last picture, if it has not been handed out yet, into dst
 * (capacity cap) as Y, then U, then V, tightly packed, and sets *w, *h.
 * Returns the number of bytes written; 0 when there is no new picture (w and h
 * are then not touched); -1 on bad arguments or when dst is too small. */
int nl_video_get_yuv(int pos, unsigned char *dst, int cap, int *w, int *h);

/* Writes pos's last picture (new or not) into dst (capacity cap) as a 24-bit
 * BMP file image: 14-byte file header, 40-byte BITMAPINFOHEADER, bottom-up
 * BGR rows padded to 4 bytes. Returns its length, or 0 when there is no
 * picture, the arguments are bad, or it would not fit in cap. */
int nl_video_get_bmp(int pos, unsigned char *dst, int cap);

/* One G.711 A-law code -> linear 16-bit sample (ITU-T G.711). */
short nl_alaw_to_linear(unsigned char code);

/* Decodes n A-law codes into 2*n bytes of 16-bit little-endian PCM at out.
 * Returns 2*n. */
int nl_alaw_decode(const unsigned char *in, int n, unsigned char *out);

/* Queues PCM bytes for the player (the oldest are dropped when full). */
void nl_audio_push(const unsigned char *pcm, int len);

/* Takes up to cap queued PCM bytes (an even number) into dst, waiting at most
 * wait_ms milliseconds for some to arrive. Returns the count, 0 if none. */
int nl_audio_pop(unsigned char *dst, int cap, int wait_ms);

#ifdef __cplusplus
}
#endif

#endif
