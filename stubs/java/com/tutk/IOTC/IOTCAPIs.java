// Stand-in for TUTK's IOTC SDK (IOTCAPIs): sessions to the stand-in cameras, in-process.
package com.tutk.IOTC;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.camera.Camera;
import standin.camera.Session;

/**
 * Only the members the app calls. A session id comes from IOTC_Get_SessionID and is
 * connected by IOTC_Connect_ByUID_Parallel to the stand-in camera with that UID
 * (standin.camera.Camera); ids are never reused and never 0.
 * Error codes are stand-in values (negative; the app only tells them from 0 and -1).
 */
public class IOTCAPIs {

    public static final int IOTC_ER_NoERROR = 0;
    /** the session id is unknown or already closed */
    public static final int IOTC_ER_INVALID_SID = -14;
    /** the remote side closed the session */
    public static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -22;
    /** no device has this UID (never -1: the app reads -1 as "still connecting") */
    public static final int IOTC_ER_UNKNOWN_DEVICE = -90;

    private static final AtomicInteger nextSid = new AtomicInteger(1);
    /** sid -> its session; a sid handed out but not connected maps to NOT_CONNECTED */
    private static final Map<Integer, Object> sessions = new ConcurrentHashMap<>();
    private static final Object NOT_CONNECTED = new Object();

    public static int IOTC_Initialize2(int udpPort) {
        // udpPort is ignored and nothing is set up. The real SDK needs this call before its other
        // calls, but this stub never checks for it.
        return IOTC_ER_NoERROR;
    }

    public static int IOTC_Get_SessionID() {
        int sid = nextSid.getAndIncrement();
        sessions.put(sid, NOT_CONNECTED);
        return sid;
    }

    /** Connects sid to the camera with this UID; returns sid (>= 0) or a negative error. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        if (sessions.get(sid) != NOT_CONNECTED) {
            return IOTC_ER_INVALID_SID;
        }
        Session s = Camera.connect(uid);
        if (s == null) {
            return IOTC_ER_UNKNOWN_DEVICE;
        }
        if (!sessions.replace(sid, NOT_CONNECTED, s)) {     // closed meanwhile
            s.close();
            return IOTC_ER_INVALID_SID;
        }
        return sid;
    }

    /** Connects are immediate here, so there is nothing to stop. */
    public static int IOTC_Connect_Stop_BySID(int sid) {
        return IOTC_ER_NoERROR;
    }

    public static void IOTC_Session_Close(int sid) {
        Object s = sessions.remove(sid);
        if (s instanceof Session) {
            ((Session) s).close();
        }
    }

    /** Fills info (Mode 2 when the camera is on the LAN, else 0 = P2P); 0 while the session is alive. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        Session s = session(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        if (s.isDropped()) {
            return IOTC_ER_SESSION_CLOSE_BY_REMOTE;
        }
        if (info != null) {
            info.Mode = (byte) (s.camera.lan ? 2 : 0);
        }
        return IOTC_ER_NoERROR;
    }

    /** The cameras on the LAN; num[0] = how many. Every camera answers at once, so no waiting. */
    public static st_LanSearchInfo[] IOTC_Lan_Search(int[] num, int timeoutMs) {
        // timeoutMs is ignored. The real search waits up to that long for replies.
        List<Camera> found = Camera.onLan();
        st_LanSearchInfo[] infos = new st_LanSearchInfo[found.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new st_LanSearchInfo();
            infos[i].UID = found.get(i).uid.getBytes(StandardCharsets.US_ASCII);
        }
        if (num != null && num.length > 0) {
            num[0] = infos.length;
        }
        return infos;
    }

    /** the connected session of sid, or null */
    static Session session(int sid) {
        Object s = sessions.get(sid);
        return s instanceof Session ? (Session) s : null;
    }
}
