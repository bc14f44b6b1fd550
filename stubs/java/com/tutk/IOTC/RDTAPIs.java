// Stand-in for TUTK's IOTC SDK (RDTAPIs): RDT channels to a stand-in camera's file server, in-process.
package com.tutk.IOTC;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.camera.FileServer;
import standin.camera.Session;

/**
 * Only the members the app calls. RDT_Create connects to the channel the camera
 * offered with START_DOWNLOAD (waiting up to its timeout for it); RDT indexes are never
 * reused and never 0. Error codes are stand-in values (negative).
 */
public class RDTAPIs {

    public static final int RDT_ER_NoERROR = 0;
    public static final int RDT_ER_INVALID_RDT_ID = -10001;
    public static final int RDT_ER_TIMEOUT = -10002;
    /** the camera closed the channel (STOP_DOWNLOAD, reboot) */
    public static final int RDT_ER_REMOTE_ABORT = -10003;
    public static final int RDT_ER_INVALID_SID = -10004;
    public static final int RDT_ER_INVALID_ARG = -10005;

    private static final AtomicInteger nextIndex = new AtomicInteger(1);
    private static final Map<Integer, Link> links = new ConcurrentHashMap<>();
    private static volatile int maxChannels = 32;

    private static final class Link {
        final Session session;
        final FileServer server;

        Link(Session session, FileServer server) {
            this.session = session;
            this.server = server;
        }
    }

    /** returns the number of RDT channels (> 0) */
    public static int RDT_Initialize() {
        return maxChannels;
    }

    public static int RDT_Set_Max_Channel_Number(int max) {
        if (max > 0) {
            maxChannels = max;
        }
        return RDT_ER_NoERROR;
    }

    /** Connects to the camera's RDT channel on session sid: an RDT index (> 0) or an error. */
    public static int RDT_Create(int sid, int timeoutMs, int channel) {
        long deadline = System.currentTimeMillis() + Math.max(0, timeoutMs);
        while (true) {
            Session s = IOTCAPIs.session(sid);
            if (s == null) {
                return RDT_ER_INVALID_SID;
            }
            if (s.isDropped()) {
                return RDT_ER_REMOTE_ABORT;
            }
            FileServer f = s.openRdt(channel);
            if (f != null) {
                int index = nextIndex.getAndIncrement();
                links.put(index, new Link(s, f));
                return index;
            }
            if (System.currentTimeMillis() >= deadline) {
                return RDT_ER_TIMEOUT;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return RDT_ER_TIMEOUT;
            }
        }
    }

    /** returns size, or an error */
    public static int RDT_Write(int rdtId, byte[] buf, int size) {
        Link l = links.get(rdtId);
        if (l == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        if (buf == null || size < 0 || size > buf.length) {
            return RDT_ER_INVALID_ARG;
        }
        return l.server.write(Arrays.copyOf(buf, size)) ? size : RDT_ER_REMOTE_ABORT;
    }

    /** Waits up to timeoutMs: the number of bytes read into buf (at most size), or an error. */
    public static int RDT_Read(int rdtId, byte[] buf, int size, int timeoutMs) {
        Link l = links.get(rdtId);
        if (l == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        if (buf == null || size < 0) {
            return RDT_ER_INVALID_ARG;
        }
        int n = l.server.read(buf, size, timeoutMs);
        if (n == FileServer.TIMEOUT) {
            return RDT_ER_TIMEOUT;
        }
        if (n == FileServer.CLOSED) {
            return RDT_ER_REMOTE_ABORT;
        }
        return n;
    }

    public static int RDT_Destroy(int rdtId) {
        Link l = links.remove(rdtId);
        if (l == null) {
            return RDT_ER_INVALID_RDT_ID;
        }
        l.session.closeRdt(l.server);
        return RDT_ER_NoERROR;
    }
}
