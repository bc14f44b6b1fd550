// The stand-in camera: its end of one RDT channel, serving SD-card files to Client.downloadFile.
package standin.camera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * The download exchange, repeated for each file on the same channel:
 * the app writes the file name; the camera answers its size as ASCII digits ("0" when
 * there is no such file, and then waits for another name); the app writes the offset as
 * ASCII digits; the camera sends the bytes from that offset, in reads of at most the
 * asked size, then waits for the next name.
 */
public class FileServer {

    /** read: nothing came within the timeout */
    public static final int TIMEOUT = -1;
    /** read / write: the camera closed the channel (STOP_DOWNLOAD, reboot) or the app destroyed it */
    public static final int CLOSED = -2;

    private static final int WAIT_NAME = 0, WAIT_OFFSET = 1, SENDING = 2;

    private final Camera camera;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();  // camera -> app, not read yet
    private int state = WAIT_NAME;
    private File file;
    private long size;
    private long pos;
    private boolean closed;

    FileServer(Camera camera) {
        this.camera = camera;
    }

    synchronized void close() {
        closed = true;
        notifyAll();
    }

    /** RDT_Write: one message from the app. Returns false when the channel is closed. */
    public synchronized boolean write(byte[] data) {
        if (closed) {
            return false;
        }
        String text = Camera.cString(data, 0, data.length).trim();
        if (state == WAIT_OFFSET) {
            try {
                pos = Math.max(0, Math.min(size, Long.parseLong(text)));
            } catch (NumberFormatException e) {
                pos = 0;
            }
            state = pos < size ? SENDING : WAIT_NAME;
        } else {                                    // a file name (also: a new name mid-transfer)
            file = camera.sdFile(text);
            size = file == null ? 0 : file.length();
            byte[] digits = Long.toString(size).getBytes(StandardCharsets.US_ASCII);
            out.write(digits, 0, digits.length);
            state = size > 0 ? WAIT_OFFSET : WAIT_NAME;
        }
        notifyAll();
        return true;
    }

    /** RDT_Read: up to max bytes into buf; returns the count, TIMEOUT or CLOSED. */
    public synchronized int read(byte[] buf, int max, int timeoutMs) {
        max = Math.min(max, buf.length);
        long deadline = System.currentTimeMillis() + Math.max(0, timeoutMs);
        while (true) {
            if (closed) {
                return CLOSED;
            }
            if (max <= 0) {
                return 0;
            }
            if (out.size() > 0) {
                byte[] pending = out.toByteArray();
                int n = Math.min(max, pending.length);
                System.arraycopy(pending, 0, buf, 0, n);
                out.reset();
                out.write(pending, n, pending.length - n);
                return n;
            }
            if (state == SENDING) {
                int n = (int) Math.min(max, size - pos);
                try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
                    f.seek(pos);
                    f.readFully(buf, 0, n);
                } catch (IOException e) {           // the file went away (deleted, formatted)
                    System.out.println("standin camera " + camera.uid + ": download failed " + e);
                    closed = true;
                    return CLOSED;
                }
                pos += n;
                if (pos >= size) {
                    state = WAIT_NAME;
                }
                return n;
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return TIMEOUT;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return TIMEOUT;
            }
        }
    }
}
