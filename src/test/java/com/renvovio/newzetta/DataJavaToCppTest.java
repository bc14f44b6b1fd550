/*
 * Calls the native routine DataJavaToCpp.javaToCPwd directly, in both directions. For request
 * types it fills a fresh output array from a byte array and int arguments and returns the packed
 * length. For response types it reads a little-endian message of a given length and spreads its
 * fields into the caller's byte and int arrays. The send and recv helpers reproduce the buffer
 * sizes the app passes, so each assertion pins byte offsets, counts and return values. In
 * edgeRules, -1 is returned for short messages, too-small request buffers and unknown types.
 */
package com.renvovio.newzetta;

import com.renvovio.Lancensapp.DataJavaToCpp;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** libDataJavaToC against the layouts of src/main/cpp/ioctrl.h, called with Client.java's own buffers. */
public class DataJavaToCppTest extends AppTestBase {

    /**
     * Little-endian order matches what the native code writes. ByteBuffer's default order is
     * big-endian, which would reverse every int and short.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Zero-pads or truncates to a fixed-width field, like a C char array.
     */
    private static byte[] str(String s, int len) {
        return Arrays.copyOf(s.getBytes(US_ASCII), len);
    }

    /**
     * trim drops the zero padding, because String.trim removes every char up to U+0020, including
     * NUL.
     */
    private static String text(byte[] a, int from, int len) {
        return new String(a, from, len, US_ASCII).trim();
    }

    /** a request packed into Client's fresh oBuf of aLen bytes: what avSendIOCtrl gets (length = the return) */
    private static byte[] send(int type, int aLen, byte[] b, int... ints) {
        // Uses a fresh zeroed buffer of aLen bytes and cuts it to the returned length. A return of
        // -1 would make copyOf throw NegativeArraySizeException, so send suits only accepted
        // requests.
        byte[] a = new byte[aLen];
        return Arrays.copyOf(a, DataJavaToCpp.javaToCPwd(type, a, b, ints, 0));
    }

    /** a response as avRecvIOCtrl leaves it in Client's 1024-byte buffer (n = its length), unpacked into a and ints */
    private static int recv(int type, byte[] a, int[] ints, ByteBuffer msg) {
        // The message is copied into at least 1024 bytes, like the receive buffer, but only
        // msg.capacity() is passed as its length. Any bytes past that length are zero.
        byte[] data = Arrays.copyOf(msg.array(), Math.max(1024, msg.capacity()));
        return DataJavaToCpp.javaToCPwd(type, a, data, ints, msg.capacity());
    }

    // TUTK's standard structs: requests as Client packs them, responses into Client's buffers
    @Test
    public void standardStructsBothWays() {
        // Type 784 with ints 0 and 3 writes those two ints into a 12-byte buffer and returns 12,
        // leaving the last 4 bytes zero.
        assertArrayEquals(le(12).putInt(0).putInt(3).array(), send(784, 12, new byte[4], 0, 3));
        assertArrayEquals(le(8).putInt(1).putInt(5).array(), send(982, 8, new byte[1], 1, 5));
        assertArrayEquals(new byte[4], send(816, 4, new byte[4], 0));
        // For 798 the byte argument is copied as it is: the 40-byte name comes back unchanged, and
        // the length is 40 even though the buffer is 50.
        assertArrayEquals(str("rec_0003.mp4", 40), send(798, 50, str("rec_0003.mp4", 40), 0));
        // For 880, the int 0 is followed by b[0] = 3 at offset 4, then zeros, for 8 bytes in
        // total.
        assertArrayEquals(le(8).putInt(0).put((byte) 3).array(), send(880, 8, new byte[]{3, 0, 0, 0}, 0, 0));
        // 268 = 4 + 4 + 4 + 256. The first int is the struct's own size, followed by 1, 540 and
        // the zone name padded to 256 bytes.
        assertArrayEquals(le(268).putInt(268).putInt(1).putInt(540).put(str("Asia/Tokyo", 256)).array(),
                send(944, 300, "Asia/Tokyo".getBytes(US_ASCII), 1, 540));
        // The first int goes in as a 16-bit short and the other six ints as single bytes, 8 bytes
        // out of the 40-byte buffer.
        assertArrayEquals(le(8).putShort((short) 2024).put(new byte[]{2, 29, 4, 23, 59, 58}).array(),
                send(986, 40, new byte[4], 2024, 2, 29, 4, 23, 59, 58));
        byte[] pw = Arrays.copyOf("888888".getBytes(US_ASCII), 200);    // changePwd: old password already in a
        // For 818 the output array already holds the old password. The call rewrites it as two
        // 32-byte fields, old then new, and returns 64.
        assertEquals(64, DataJavaToCpp.javaToCPwd(818, pw, "abc123".getBytes(US_ASCII), new int[1], 0));
        assertArrayEquals(le(64).put(str("888888", 32)).put(str("abc123", 32)).array(), Arrays.copyOf(pw, 64));

        int[] rec = {-1, -1};
        // 787 fills both ints from the message and returns the second one, 3.
        assertEquals(3, recv(787, new byte[4], rec, le(8).putInt(0).putInt(3)));
        assertArrayEquals(new int[]{0, 3}, rec);
        // 819 returns the message's own int, so -1 here is data and not a rejection.
        assertEquals(-1, recv(819, new byte[4], new int[1], le(4).putInt(-1)));
        byte[] names = new byte[1024];
        int[] sizes = new int[100];
        // The message is 76 = 4 + 2 × 36 bytes: a count, then entries of a 32-byte name and an int
        // size. Names land at 32-byte strides, and sizes past the count stay 0.
        assertEquals(2, recv(799, names, sizes, le(76).putInt(2)
                .put(str("a.mp4", 32)).putInt(1000).put(str("b.jpg", 32)).putInt(2000)));
        assertEquals("b.jpg", text(names, 32, 32));
        assertArrayEquals(new int[]{1000, 2000, 0}, Arrays.copyOf(sizes, 3));
        int[] sens = new int[1];
        // 985 returns the first int, 1, and stores the second, 5, in sens[0].
        assertEquals(1, recv(985, new byte[1], sens, le(8).putInt(1).putInt(5)));
        assertEquals(5, sens[0]);
        byte[] info = new byte[44];
        int[] sd = new int[2];
        // The 56-byte layout is two 16-byte strings, 4 bytes copied raw to info[32..35], then
        // ints; the last two ints go to sd. 0x01020304 arrives as bytes 4, 3, 2, 1 because it was
        // written little-endian.
        assertEquals(0, recv(817, info, sd, le(56).put(str("FCAM-STA", 16)).put(str("ZETTA", 16))
                .putInt(0x01020304).putInt(0).putInt(7580).putInt(7000)));
        assertEquals("FCAM-STA", text(info, 0, 16));
        assertEquals("ZETTA", text(info, 16, 16));
        assertArrayEquals(new byte[]{4, 3, 2, 1}, Arrays.copyOfRange(info, 32, 36));
        assertArrayEquals(new int[]{7580, 7000}, sd);
        ByteBuffer aps = le(76).putInt(2).put(str("HomeNet", 32)).put(new byte[]{1, 10, 85, 1})
                .put(str("Cafe", 32)).put(new byte[]{1, 1, 25, 0});
        byte[] list = new byte[1024];
        // 833 copies the 2 × 36 entry bytes raw, without splitting them, and returns the count.
        assertEquals(2, recv(833, list, new int[1], aps));
        assertArrayEquals(Arrays.copyOfRange(aps.array(), 4, 76), Arrays.copyOf(list, 72));
        byte[] mode = new byte[4];
        // 865 places the byte at offset 4 in mode[0]. 883 does the same and also places the first
        // int in channel[0].
        recv(865, mode, new int[1], le(8).putInt(0).put((byte) -1));
        assertEquals(-1, mode[0]);
        int[] channel = {-1};
        recv(883, mode, channel, le(8).putInt(0).put((byte) 2));
        assertEquals(2, mode[0]);
        assertEquals(0, channel[0]);
        // 897 returns the byte at offset 4, sign-extended to -1.
        assertEquals(-1, recv(897, new byte[3], new int[1], le(8).putInt(0).put((byte) -1)));
        byte[] zone = new byte[256];
        int[] tz = new int[2];
        // 929 returns the first int, 268, puts the next two ints in tz and puts the 256-byte name
        // in zone.
        assertEquals(268, recv(929, zone, tz,
                le(268).putInt(268).putInt(1).putInt(-300).put(str("America/New_York", 256))));
        assertArrayEquals(new int[]{1, -300}, tz);
        assertEquals("America/New_York", text(zone, 0, 256));
    }

    // the vendor commands, laid out once in ioctrl.h
    @Test
    public void vendorCommandsBothWays() {
        byte[] timing = new byte[52];
        // The last argument, 2, becomes the first int, followed by the six ints. The return is 52
        // = 4 + 12 × 4, the whole buffer, with the unused ints left zero.
        assertEquals(52, DataJavaToCpp.javaToCPwd(980, timing, new byte[4], new int[]{0x21, 0, 360, 0x81, 480, 720}, 2));
        assertArrayEquals(le(52).putInt(2).putInt(0x21).putInt(0).putInt(360).putInt(0x81).putInt(480).putInt(720)
                .array(), timing);
        // 71 = 32 + 32 + 6 + 1 bytes, so the final byte stays zero. 990 copies the block unchanged
        // and returns 71.
        byte[] ap = le(71).put(str("FCAM_5A111A", 32)).put(str("12345678", 32)).put(new byte[]{0, 10, 6, 1, 0, 1})
                .array();
        assertArrayEquals(ap, send(990, 100, ap, 0));
        // Only the first six of the 20 ints are packed, giving 24 bytes.
        assertArrayEquals(le(24).putInt(1).putInt(1).putInt(0).putInt(0).putInt(640).putInt(368).array(),
                send(1104, 40, new byte[1], Arrays.copyOf(new int[]{1, 1, 0, 0, 640, 368}, 20)));
        // Only the first int is packed, giving 8 bytes with the second int zero.
        assertArrayEquals(le(8).putInt(1).array(), send(1106, 20, new byte[2], 1, 1));
        // The first int, 5, is the byte length of "ZETTA". The name follows, padded to 32 bytes,
        // for 36 bytes in total.
        assertArrayEquals(le(36).putInt(5).put(str("ZETTA", 32)).array(), send(1122, 80, "ZETTA".getBytes(US_ASCII), 0));

        int[] photo = new int[2];
        // 977 stores the first int in photo[0] and returns the second, -1.
        assertEquals(-1, recv(977, new byte[4], photo, le(8).putInt(1).putInt(-1)));
        assertEquals(1, photo[0]);
        int[] slots = new int[12];
        ByteBuffer list = le(52).putInt(4);
        for (int i = 0; i < 12; i++) {
            list.putInt(i * 100 + 9);
        }
        // The count is 4, yet all 12 slots are copied: slot i holds i × 100 + 9, so slot 2 is 209
        // and slot 11 is 1109. The return is the count.
        assertEquals(4, recv(979, new byte[4], slots, list));
        assertEquals(1109, slots[11]);
        assertEquals(209, slots[2]);
        byte[] block = new byte[71];
        // 989 copies the 71-byte block back unchanged and returns 0.
        assertEquals(0, recv(989, block, new int[1], ByteBuffer.wrap(ap)));
        assertArrayEquals(ap, block);
        int[] media = new int[2];
        assertEquals(5, recv(993, new byte[8], media, le(12).putInt(5).putInt(7580).putInt(7000)));
        assertArrayEquals(new int[]{7580, 7000}, media);
        int[] state = new int[6];
        // 1007 copies all six ints and returns 6, which is not any field of the message.
        assertEquals(6, recv(1007, new byte[4], state,
                le(24).putInt(2).putInt(1).putInt(0).putInt(3).putInt(200).putInt(30)));
        assertArrayEquals(new int[]{2, 1, 0, 3, 200, 30}, state);
        byte[] azone = {-1};
        // 1105 writes 0 into azone[0], overwriting the -1 it held.
        assertEquals(0, recv(1105, azone, new int[1], le(4).putInt(0)));
        assertEquals(0, azone[0]);
        int[] res = new int[20];
        // 1107 returns the first int and copies the ints into res from index 0, so 320 and 240
        // land at indices 4 and 5.
        assertEquals(1, recv(1107, new byte[1], res, le(24).putInt(1).putInt(1).putInt(0).putInt(0).putInt(320).putInt(240)));
        assertArrayEquals(new int[]{320, 240}, Arrays.copyOfRange(res, 4, 6));
        byte[] mark = new byte[32];
        // The leading 5 limits the copy, so only "ZETTA" of "ZETTAxyz" reaches mark, and the rest
        // stays zero.
        assertEquals(5, recv(1121, mark, new int[1], le(36).putInt(5).put(str("ZETTAxyz", 32))));
        assertArrayEquals(str("ZETTA", 32), mark);
        byte[] msg = new byte[200];
        int[] time = new int[7];
        // 168 = 32 + 128 + 8. The uid goes to msg[0], the text to msg[32], and the short plus six
        // bytes become seven ints. The return is 1.
        assertEquals(1, recv(1536, msg, time, le(168).put(str(LAN_UID, 32)).put(str("Motion", 128))
                .putShort((short) 2024).put(new byte[]{2, 29, 4, 23, 59, 58})));
        assertEquals(LAN_UID, text(msg, 0, 32));
        assertEquals("Motion", text(msg, 32, 128));
        assertArrayEquals(new int[]{2024, 2, 29, 4, 23, 59, 58}, time);
    }

    // too short a response, too small an output, LISTFILE's page of at most 28, unknown types
    @Test
    public void edgeRules() {
        int[] sd = {-1, -1};
        ByteBuffer info = le(56).put(str("FCAM-AP", 16)).put(str("ZETTA", 16)).putInt(1).putInt(0).putInt(7580);
        // A length of 55, one byte short of the 56-byte layout, gives -1 and leaves sd untouched.
        assertEquals(-1, DataJavaToCpp.javaToCPwd(817, new byte[44], Arrays.copyOf(info.array(), 1024), sd, 55));
        assertArrayEquals(new int[]{-1, -1}, sd);
        // 784 needs 12 bytes, so an 8-byte output array is refused with -1.
        assertEquals(-1, DataJavaToCpp.javaToCPwd(784, new byte[8], new byte[4], new int[]{0, 3}, 0));
        byte[] small = new byte[20];
        // For this response a 20-byte output is filled only as far as it reaches: the second
        // string is cut to its first 4 bytes at offset 16, and the call still returns 0.
        assertEquals(0, recv(817, small, sd, info));
        assertEquals("ZETT", text(small, 16, 4));
        // 4 + 30 × 36 = 1084 bytes, more than 1024, so recv keeps the whole message.
        ByteBuffer page = le(4 + 30 * 36).putInt(30);
        for (int i = 0; i < 30; i++) {
            page.put(str("f" + i, 32)).putInt(i + 1);
        }
        byte[] names = new byte[1024];
        int[] sizes = new int[100];
        // The page is capped at 28 entries: names[28 × 32] and sizes[28] stay 0, so nothing past
        // entry 27 is written.
        assertEquals(28, recv(799, names, sizes, page));
        assertEquals("f27", text(names, 27 * 32, 32));
        assertEquals(0, names[28 * 32]);
        assertEquals(28, sizes[27]);
        assertEquals(0, sizes[28]);
        // A 64-byte names array holds only two 32-byte names.
        assertEquals(2, recv(799, new byte[64], sizes, page));
        // A one-element sizes array limits the page to one entry.
        assertEquals(1, recv(799, names, new int[1], page));
        page.putInt(0, 5);
        // The count says 5, but the length passed covers only 2 entries, so 2 are returned.
        assertEquals(2, DataJavaToCpp.javaToCPwd(799, names, page.array(), sizes, 4 + 2 * 36));
        // A count of 0 with no entries returns 0, not -1.
        assertEquals(0, recv(799, names, sizes, le(4)));
        // Unknown types, 1234 as a request and 1235 as a response, both return -1.
        assertEquals(-1, DataJavaToCpp.javaToCPwd(1234, new byte[8], new byte[4], new int[1], 0));
        assertEquals(-1, recv(1235, new byte[4], new int[1], le(4).putInt(7)));
    }
}
