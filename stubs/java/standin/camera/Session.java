// The stand-in camera: one app connection (an IOTC session with its AV channel) to a camera.
package standin.camera;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * What the app's side (the com.tutk.IOTC stand-in) talks to: requests go to the camera,
 * whose responses queue here; the camera's media are paced here in real time (video
 * 10 frames per second between START and STOP, A-law sound in 40 ms chunks between
 * AUDIOSTART and AUDIOSTOP); START_DOWNLOAD opens an RDT channel served by a FileServer.
 *
 * A session ends either from the camera (drop: reboot, reset) or from the app (close).
 */
public class Session {

    /** one IOCTRL message from the camera */
    public static class Message {
        public final int type;
        public final byte[] data;

        Message(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    static final long FRAME_NS = 100_000_000L;      // 10 frames per second
    static final long CHUNK_NS = 40_000_000L;       // 320 bytes of 8 kHz A-law
    static final int CHUNK_BYTES = 320;
    static final int MAX_QUEUED = 25;               // frames or chunks a slow reader may lag behind

    public final Camera camera;
    private final ArrayDeque<Message> responses = new ArrayDeque<>();
    private boolean dropped;                        // by the camera
    private boolean closed;                         // by the app

    private boolean videoOn;
    private long videoStart;
    private long framesSent;
    private boolean audioOn;
    private long audioStart;
    private long chunksSent;

    private int downloadChannel = -1;
    private final List<FileServer> fileServers = new ArrayList<>();

    Session(Camera camera) {
        this.camera = camera;
    }

    // ---------------------------------------------------------------- state

    public synchronized boolean isDropped() {
        return dropped;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /** the camera dropped the session (reboot): queued responses are still delivered */
    void drop() {
        end(true);
    }

    /** the app closed the session (IOTC_Session_Close) */
    public void close() {
        end(false);
        camera.removeSession(this);
    }

    private void end(boolean byCamera) {
        List<FileServer> servers;
        synchronized (this) {
            if (byCamera) {
                dropped = true;
            } else {
                closed = true;
            }
            videoOn = false;
            audioOn = false;
            downloadChannel = -1;
            servers = new ArrayList<>(fileServers);
            fileServers.clear();
            notifyAll();
        }
        for (FileServer f : servers) {
            f.close();
        }
    }

    public boolean login(String password) {
        return camera.checkPassword(password);
    }

    // ---------------------------------------------------------------- IOCTRL

    /** A request from the app; the camera handles it now and queues its response. */
    public void request(int type, byte[] data) {
        camera.handle(this, type, data);
    }

    synchronized void respond(int type, byte[] data) {
        if (!dropped && !closed) {
            responses.add(new Message(type, data));
            notifyAll();
        }
    }

    /**
     * The next message from the camera, waiting up to timeoutMs; null when none came
     * (timeout) or none is left after the session ended.
     */
    public synchronized Message poll(int timeoutMs) {
        long deadline = System.currentTimeMillis() + Math.max(0, timeoutMs);
        while (responses.isEmpty() && !dropped && !closed) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return responses.poll();
    }

    // ---------------------------------------------------------------- media

    synchronized void startVideo() {
        videoOn = true;
        videoStart = System.nanoTime();
        framesSent = 0;
    }

    synchronized void stopVideo() {
        videoOn = false;
    }

    synchronized void startAudio() {
        audioOn = true;
        audioStart = System.nanoTime();
        chunksSent = 0;
    }

    synchronized void stopAudio() {
        audioOn = false;
    }

    /** the app stopped its AV client: the camera stops streaming to it */
    public synchronized void stopMedia() {
        videoOn = false;
        audioOn = false;
    }

    private long framesDue() {
        long due = (System.nanoTime() - videoStart) / FRAME_NS + 1;
        if (due - framesSent > MAX_QUEUED) {        // a reader far behind: the camera dropped frames
            framesSent = due - MAX_QUEUED;
        }
        return due;
    }

    /** The next H.264 access unit that is due (Annex-B), or null when none is due yet. */
    public synchronized byte[] nextVideoFrame() {
        List<byte[]> clip = Media.clip();
        if (!videoOn || clip.isEmpty() || framesSent >= framesDue()) {
            return null;
        }
        return clip.get((int) (framesSent++ % clip.size()));
    }

    /** drops the frames that are due but not read */
    public synchronized void cleanVideo() {
        if (videoOn) {
            framesSent = framesDue();
        }
    }

    private long chunksDue() {
        long due = (System.nanoTime() - audioStart) / CHUNK_NS;
        if (due - chunksSent > MAX_QUEUED) {
            chunksSent = due - MAX_QUEUED;
        }
        return due;
    }

    /** the number of sound chunks ready to be read */
    public synchronized int audioChunksReady() {
        if (!audioOn || Media.sound().length == 0) {
            return 0;
        }
        return (int) (chunksDue() - chunksSent);
    }

    /** The next sound chunk (320 bytes of A-law, looping over the sound), or null. */
    public synchronized byte[] nextAudioChunk() {
        byte[] sound = Media.sound();
        if (!audioOn || sound.length == 0 || chunksSent >= chunksDue()) {
            return null;
        }
        byte[] chunk = new byte[CHUNK_BYTES];
        long pos = chunksSent++ * CHUNK_BYTES;
        for (int i = 0; i < CHUNK_BYTES; i++) {
            chunk[i] = sound[(int) ((pos + i) % sound.length)];
        }
        return chunk;
    }

    public synchronized void cleanAudio() {
        if (audioOn) {
            chunksSent = chunksDue();
        }
    }

    // ---------------------------------------------------------------- RDT download

    synchronized void openDownload(int channel) {
        downloadChannel = channel;
    }

    /** STOP_DOWNLOAD: the channel closes, transfers on it are aborted */
    void stopDownload() {
        List<FileServer> servers;
        synchronized (this) {
            downloadChannel = -1;
            servers = new ArrayList<>(fileServers);
            fileServers.clear();
        }
        for (FileServer f : servers) {
            f.close();
        }
    }

    /** The app's RDT_Create on this channel: a file server, or null while the camera offers none. */
    public synchronized FileServer openRdt(int channel) {
        if (dropped || closed || channel != downloadChannel) {
            return null;
        }
        FileServer f = new FileServer(camera);
        fileServers.add(f);
        return f;
    }

    /** RDT_Destroy */
    public void closeRdt(FileServer f) {
        synchronized (this) {
            fileServers.remove(f);
        }
        f.close();
    }
}
