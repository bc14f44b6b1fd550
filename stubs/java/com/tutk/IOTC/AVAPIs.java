// Stand-in for TUTK's IOTC SDK (AVAPIs): the AV channel to a stand-in camera, in-process.
package com.tutk.IOTC;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.camera.Session;

/**
 * Only the members the app calls. avClientStart2 logs in on a connected session and
 * returns an avIndex (never reused, never 0). IOCTRL requests are handled by the camera
 * at once and its responses queue for avRecvIOCtrl. Between START (0x1FF) and STOP
 * (0x2FF) the camera streams its H.264 clip, one access unit per avRecvFrameData2, 10
 * per second; between AUDIOSTART (0x300) and AUDIOSTOP (0x301) its A-law sound, 320-byte
 * chunks every 40 ms. After the camera dropped the session, calls return -20015.
 */
public class AVAPIs {

    public static final int AV_ER_NoERROR = 0;
    public static final int AV_ER_INVALID_ARG = -20000;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    /** the session can't be used anymore (unknown, or closed by the app) */
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;

    private static final AtomicInteger nextIndex = new AtomicInteger(1);
    private static final Map<Integer, Session> channels = new ConcurrentHashMap<>();

    public static int avInitialize(int maxChannelNum) {
        return maxChannelNum;
    }

    /** Logs in on session sid with the camera's password; returns the avIndex (>= 0) or an error. */
    public static int avClientStart2(int sid, String account, String password, int timeout,
                                     int[] servType, int channel, int[] resend) {
        // Only the password is checked: account and timeout are ignored, and resend is never
        // written. The real SDK also checks the account and reports resend support in resend[0].
        Session s = IOTCAPIs.session(sid);
        if (s == null) {
            return AV_ER_INVALID_SID;
        }
        if (s.isDropped()) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        if (!s.login(password)) {
            return AV_ER_WRONG_VIEWACCorPWD;
        }
        if (servType != null && servType.length > 0) {
            servType[0] = 0;
        }
        int avIndex = nextIndex.getAndIncrement();
        channels.put(avIndex, s);
        return avIndex;
    }

    public static void avClientStop(int avIndex) {
        Session s = channels.remove(avIndex);
        if (s != null) {
            s.stopMedia();
        }
    }

    /** the session of avIndex, or null */
    private static Session live(int avIndex) {
        return channels.get(avIndex);
    }

    /** 0 when the session can be used, else its error */
    private static int check(Session s) {
        if (s == null) {
            return AV_ER_INVALID_SID;
        }
        if (s.isDropped()) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        if (s.isClosed()) {
            return AV_ER_INVALID_SID;
        }
        return AV_ER_NoERROR;
    }

    /** The camera handles the request now (its response is queued); returns 0 or an error. */
    public static int avSendIOCtrl(int avIndex, int ioType, byte[] buf, int size) {
        Session s = live(avIndex);
        int err = check(s);
        if (err != 0) {
            return err;
        }
        if (size < 0 || (buf == null ? size > 0 : size > buf.length)) {
            return AV_ER_INVALID_ARG;
        }
        s.request(ioType, buf == null ? new byte[0] : Arrays.copyOf(buf, size));
        return AV_ER_NoERROR;
    }

    /** Waits up to timeoutMs for the camera's next message: its length (type in ioType[0]) or an error. */
    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int size, int timeoutMs) {
        Session s = live(avIndex);
        if (s == null || s.isClosed()) {
            return AV_ER_INVALID_SID;
        }
        Session.Message m = s.poll(timeoutMs);     // what the camera sent before it dropped comes first
        if (m == null) {
            int err = check(s);
            return err != 0 ? err : AV_ER_TIMEOUT;
        }
        if (m.data.length > size || m.data.length > buf.length) {
            return AV_ER_INVALID_ARG;
        }
        System.arraycopy(m.data, 0, buf, 0, m.data.length);
        ioType[0] = m.type;
        return m.data.length;
    }

    public static int avSendIOCtrlExit(int avIndex) {
        return AV_ER_NoERROR;
    }

    /**
     * One H.264 access unit into buf: returns its length (also in outFrmSize[0] and
     * outBufSize[0]), -20012 when no frame is due yet, or an error.
     */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] outBufSize,
                                       int[] outFrmSize, byte[] frameInfo, int frameInfoSize,
                                       int[] outFrmInfoBufSize, int[] frameNo) {
        Session s = live(avIndex);
        int err = check(s);
        if (err != 0) {
            return err;
        }
        byte[] frame = s.nextVideoFrame();
        if (frame == null) {
            return AV_ER_DATA_NOREADY;
        }
        // frameInfo and frameNo are never written here, and outFrmInfoBufSize is 0. The real SDK
        // fills in the frame's info header.
        int n = Math.min(frame.length, Math.min(bufSize, buf.length));
        System.arraycopy(frame, 0, buf, 0, n);
        set(outBufSize, n);
        set(outFrmSize, frame.length);
        set(outFrmInfoBufSize, 0);
        return n < frame.length ? AV_ER_INCOMPLETE_FRAME : frame.length;
    }

    /** the number of sound chunks ready, or an error */
    public static int avCheckAudioBuf(int avIndex) {
        Session s = live(avIndex);
        int err = check(s);
        if (err != 0) {
            return err;
        }
        return s.audioChunksReady();
    }

    /** One chunk of A-law sound into buf: returns its length, -20012 when none is ready, or an error. */
    public static int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] frameInfo,
                                      int frameInfoSize, int[] frameNo) {
        Session s = live(avIndex);
        int err = check(s);
        if (err != 0) {
            return err;
        }
        byte[] chunk = s.nextAudioChunk();
        if (chunk == null) {
            return AV_ER_DATA_NOREADY;
        }
        // frameInfo and frameNo are also left untouched here.
        int n = Math.min(chunk.length, Math.min(bufSize, buf.length));
        System.arraycopy(chunk, 0, buf, 0, n);
        return n;
    }

    public static void avClientCleanVideoBuf(int avIndex) {
        Session s = live(avIndex);
        if (s != null) {
            s.cleanVideo();
        }
    }

    public static void avClientCleanAudioBuf(int avIndex) {
        Session s = live(avIndex);
        if (s != null) {
            s.cleanAudio();
        }
    }

    private static void set(int[] a, int v) {
        if (a != null && a.length > 0) {
            a[0] = v;
        }
    }
}
