// The stand-in camera: a plain simulated IOTC camera that keeps its settings and SD card as state.
package standin.camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.imageio.ImageIO;

/**
 * One simulated camera, and (static) the set of cameras read from the settings file.
 *
 * Settings: the properties file named by the system property "camera.settings"
 * (default stubs/camera/cameras.properties); relative paths are resolved against the
 * working directory (the project root in tests). Keys:
 *   camera.N.uid, camera.N.password, camera.N.lan  (one camera per N)
 *   clip, sound, sd  (the H.264 clip, the A-law sound, the folder the SD cards start from)
 *
 * The camera parses each request and builds each response itself, following the byte
 * layouts of src/main/cpp/ioctrl.h (little-endian, packed), which libDataJavaToC
 * (DataJavaToCpp.javaToCPwd) packs and unpacks on the app's side.
 *
 * State is kept in public fields (tests read and set them) and changed under the
 * camera's lock; {@link #reset()} puts every camera back to the settings.
 */
public class Camera {

    public static final String SETTINGS_PROPERTY = "camera.settings";
    public static final String DEFAULT_SETTINGS = "stubs/camera/cameras.properties";
    /** the RDT channel START_DOWNLOAD hands out */
    public static final int DOWNLOAD_CHANNEL = 0;

    // DevStatusInfo's SD card states
    public static final int SD_NONE = 0, SD_FULL = 1, SD_READY = 2, SD_ERROR = -1;

    /** a Wi-Fi network the camera sees (LISTWIFIAP) */
    public static class Network {
        public String ssid;
        public int encType;     // 1 none ... 10 WPA2-PSK-AES (WiFiInfo.AVIOTC_WIFI_AP_ENC_*)
        public int signal;      // 0..100

        public Network(String ssid, int encType, int signal) {
            this.ssid = ssid;
            this.encType = encType;
            this.signal = signal;
        }
    }

    // ---------------------------------------------------------------- the cameras

    private static final Map<String, Camera> cameras = new LinkedHashMap<>();
    private static boolean loaded;
    static volatile File clipFile = new File("stubs/camera/clip.h264");
    static volatile File soundFile = new File("stubs/camera/sound.alaw");
    static volatile File sdSeedDir = new File("stubs/camera/sd");

    /** The camera with this UID, or null. */
    public static synchronized Camera get(String uid) {
        load();
        return uid == null ? null : cameras.get(uid.trim());
    }

    /** All cameras, in the settings file's order. */
    public static synchronized List<Camera> all() {
        load();
        return new ArrayList<>(cameras.values());
    }

    /** The cameras on the app's LAN (what a LAN search finds). */
    public static List<Camera> onLan() {
        List<Camera> list = new ArrayList<>();
        for (Camera c : all()) {
            if (c.lan) {
                list.add(c);
            }
        }
        return list;
    }

    /** Connects to the camera with this UID: a new session, or null when no camera has it. */
    public static Session connect(String uid) {
        Camera c = get(uid);
        return c == null ? null : c.newSession();
    }

    /**
     * Puts every camera back to the settings file (re-read): sessions dropped, settings
     * to their defaults, a fresh SD card. Camera objects whose UID is still in the file
     * are kept (and reset in place).
     */
    public static synchronized void reset() {
        Map<String, Camera> old = new LinkedHashMap<>(cameras);
        cameras.clear();
        loaded = false;
        load(old);
        for (Camera c : old.values()) {
            if (!cameras.containsValue(c)) {
                c.reboot();
                deleteTree(c.sdDir);
            }
        }
    }

    private static void load() {
        if (!loaded) {
            load(new LinkedHashMap<>());
        }
    }

    private static boolean cleanupHooked;

    private static void load(Map<String, Camera> old) {
        loaded = true;
        if (!cleanupHooked) {                       // the SD cards are temporary folders
            cleanupHooked = true;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                for (Camera c : cameras.values()) {
                    deleteTree(c.sdDir);
                }
            }));
        }
        File file = new File(System.getProperty(SETTINGS_PROPERTY, DEFAULT_SETTINGS));
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            System.out.println("standin camera: no settings " + file.getAbsolutePath() + ": " + e);
            return;
        }
        clipFile = new File(p.getProperty("clip", "stubs/camera/clip.h264").trim());
        soundFile = new File(p.getProperty("sound", "stubs/camera/sound.alaw").trim());
        sdSeedDir = new File(p.getProperty("sd", "stubs/camera/sd").trim());
        List<String> keys = new ArrayList<>();
        for (String name : p.stringPropertyNames()) {
            if (name.startsWith("camera.") && name.endsWith(".uid")) {
                keys.add(name.substring(0, name.length() - ".uid".length()));
            }
        }
        keys.sort(Comparator.comparing((String k) -> k.length()).thenComparing(k -> k));
        for (String k : keys) {
            String uid = p.getProperty(k + ".uid").trim();
            String password = p.getProperty(k + ".password", "").trim();
            boolean lan = Boolean.parseBoolean(p.getProperty(k + ".lan", "false").trim());
            Camera c = old.get(uid);
            if (c == null) {
                c = new Camera(uid);
            }
            c.restore(password, lan);
            cameras.put(uid, c);
        }
    }

    // ---------------------------------------------------------------- state

    public final String uid;
    public volatile String password;
    public volatile boolean lan;

    public volatile String model = "FCAM";           // DEVINFO model = model + "-AP" / "-STA"
    public volatile String vendor = "ZETTA";
    public volatile int version = 0x01020304;       // DEVINFO version: v1.2.3.4

    public volatile int led;                        // 0 off, 1 on
    public volatile int irLed;                      // 0 off, 1 auto, 2 always on
    public volatile int mic;                        // 0 off, 1 on
    public volatile int loopRecording;              // 0 off, 1 on
    public volatile String watermark;

    // the camera's own access point (GET/SET_WIFIAP, the 71-byte block)
    public volatile String apSsid;
    public volatile String apPassword;
    public volatile int apMode, apEncType, apChannel, apBroadcast, apHwMode, apStatus;

    public final List<Network> networks = new ArrayList<>();   // what LISTWIFIAP reports
    public volatile String joinedSsid;              // null until SETWIFI: DEVINFO says "AP", then "STA"
    public volatile String joinedPassword;
    public volatile int joinedEncType;

    public volatile int environment;                // 0 50 Hz, 1 60 Hz
    public volatile int width, height;              // AZONE resolution
    public volatile int motionSensitivity;          // 0 off, 2 high, 3 medium, 5 low
    public volatile int voiceSensitivity;
    public volatile int recordType;                 // SETRECORD: 0 off, 1 full time, 2 alarm, 3 manual
    public volatile boolean recording;
    public volatile int videoMode;                  // 0 normal, 1 flip, 2 mirror, 3 flip + mirror

    public volatile int timeZoneSupport;
    public volatile int gmtDiff;                    // minutes
    public volatile String timeZone;
    public volatile long clockOffsetMs;             // camera clock - host clock (SET_SYSTEMTIME)
    public volatile boolean clockSet;

    /** the four recording slots: {mode, start, end} x 4 (minutes of the day) */
    public final int[] timings = new int[12];

    public volatile int battery;                    // 0..100 %, -1 = no battery
    public volatile boolean charging;               // DEVICESTATE battery = 200 while charging
    public volatile int temperature;

    public volatile int sdStatus;                   // SD_NONE, SD_FULL, SD_READY, SD_ERROR
    public volatile int sdTotalMB;
    /** the SD card: a folder of files (a fresh copy of the settings' sd folder) */
    public volatile File sdDir;

    private final List<Session> sessions = new ArrayList<>();

    private Camera(String uid) {
        this.uid = uid;
    }

    private synchronized void restore(String password, boolean lan) {
        dropSessions();
        this.password = password;
        this.lan = lan;
        led = 1;
        irLed = 1;
        mic = 1;
        loopRecording = 1;
        watermark = "ZETTA";
        String tail = uid.length() >= 6 ? uid.substring(uid.length() - 6) : uid;
        apSsid = "FCAM_" + tail;
        apPassword = "12345678";
        apMode = 0;
        apEncType = 10;
        apChannel = 6;
        apBroadcast = 0;
        apHwMode = 0;
        apStatus = 1;
        networks.clear();
        networks.add(new Network("HomeNet", 10, 85));
        networks.add(new Network("Office-2.4G", 10, 55));
        networks.add(new Network("CoffeeShop", 1, 25));
        joinedSsid = null;
        joinedPassword = null;
        joinedEncType = 0;
        environment = 0;
        width = 1280;
        height = 720;
        motionSensitivity = 3;
        voiceSensitivity = 0;
        recordType = 0;
        recording = false;
        videoMode = 0;
        timeZoneSupport = 1;
        gmtDiff = 0;
        timeZone = "GMT";
        clockOffsetMs = 0;
        clockSet = false;
        int[] slots = {0, 0, 360, 0, 480, 720, 0, 780, 1080, 0, 1140, 1440};
        System.arraycopy(slots, 0, timings, 0, timings.length);
        battery = 80;
        charging = false;
        temperature = 30;
        sdStatus = SD_READY;
        sdTotalMB = 7580;
        File old = sdDir;
        sdDir = freshSdCard();
        deleteTree(old);
    }

    private File freshSdCard() {
        try {
            File tmp = new File(System.getProperty("java.io.tmpdir"));
            tmp.mkdirs();
            File dir = Files.createTempDirectory(tmp.toPath(), "standin-sd-" + uid + "-").toFile();
            File[] seed = sdSeedDir.listFiles(File::isFile);
            if (seed != null) {
                for (File f : seed) {
                    Files.copy(f.toPath(), new File(dir, f.getName()).toPath(),
                            StandardCopyOption.REPLACE_EXISTING);
                }
            } else {
                System.out.println("standin camera: no SD files in " + sdSeedDir.getAbsolutePath());
            }
            return dir;
        } catch (IOException e) {
            throw new RuntimeException("standin camera: cannot make the SD card of " + uid, e);
        }
    }

    private static void deleteTree(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        dir.delete();
    }

    // ---------------------------------------------------------------- test-facing actions

    /** The camera's clock (the host's clock until the app sets it with SET_SYSTEMTIME). */
    public LocalDateTime clock() {
        return LocalDateTime.now().plus(Duration.ofMillis(clockOffsetMs));
    }

    /** The names of the files on the SD card, sorted. */
    public synchronized List<String> sdFiles() {
        List<String> names = new ArrayList<>();
        File[] files = sdDir.listFiles(File::isFile);
        if (files != null) {
            for (File f : files) {
                names.add(f.getName());
            }
        }
        names.sort(null);
        return names;
    }

    /** The number of app sessions connected now. */
    public synchronized int sessionCount() {
        return sessions.size();
    }

    /**
     * An alarm on the camera: PUSH_MESSAGE (1536: uid[32], message[128], STimeDay) to
     * every connected app. Returns the number of sessions it went to.
     */
    public synchronized int raiseAlarm(String message) {
        ByteBuffer m = le(168);
        putString(m, uid, 32);
        putString(m, message, 128);
        putTime(m, clock());
        for (Session s : sessions) {
            s.respond(1536, m.array());
        }
        return sessions.size();
    }

    /** Reboots: every session is dropped (the app sees -20015); new connections are accepted. */
    public synchronized void reboot() {
        dropSessions();
        recording = false;
    }

    // ---------------------------------------------------------------- sessions

    synchronized Session newSession() {
        Session s = new Session(this);
        sessions.add(s);
        return s;
    }

    synchronized boolean checkPassword(String pw) {
        return pw != null && pw.equals(password);
    }

    synchronized void removeSession(Session s) {
        sessions.remove(s);
    }

    private void dropSessions() {
        for (Session s : sessions) {
            s.drop();
        }
        sessions.clear();
    }

    /** The SD card's file with this name, or null (bad name, no card, no such file). */
    File sdFile(String name) {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\")
                || name.equals(".") || name.equals("..") || !sdPresent()) {
            return null;
        }
        File f = new File(sdDir, name);
        return f.isFile() ? f : null;
    }

    private boolean sdPresent() {
        return sdStatus == SD_READY || sdStatus == SD_FULL;
    }

    // ---------------------------------------------------------------- the commands

    /** One request from the app (avSendIOCtrl); its response, if any, goes to s. */
    synchronized void handle(Session s, int type, byte[] data) {
        if (!sessions.contains(s)) {
            return;
        }
        switch (type) {
            case 0x00FF:
            case 0x0351:                            // SPEAKERSTOP
                break;
            case 0x01FF:                            // START
                s.startVideo();
                break;
            case 0x02FF:                            // STOP
                s.stopVideo();
                break;
            case 0x0300:                            // AUDIOSTART
                s.startAudio();
                break;
            case 0x0301:                            // AUDIOSTOP
                s.stopAudio();
                break;
            case 784: {                             // SETRECORD {u32 channel, u32 recordType, 4}
                ByteBuffer r = req(data, 12);
                r.getInt();
                int t = r.getInt();
                int result = -1;
                if (t == 0 || sdPresent()) {
                    recordType = t;
                    recording = t != 0;
                    result = 0;
                }
                s.respond(785, value(result));
                break;
            }
            case 786: {                             // GETRECORD {u32 channel, 4}
                int ch = req(data, 8).getInt();
                s.respond(787, le(8).putInt(ch).putInt(recordType).array());
                break;
            }
            case 798:                               // LISTFILE {char lastName[32], 8}
                s.respond(799, listFiles(cString(data, 0, 32)));
                break;
            case 804:                               // SETMOTIONDETECT {u32 channel, u32 sensitivity}
            case 982: {                             // SETAUDIODETECT
                ByteBuffer r = req(data, 8);
                r.getInt();
                int v = r.getInt();
                if (type == 804) {
                    motionSensitivity = v;
                } else {
                    voiceSensitivity = v;
                }
                s.respond(type + 1, value(0));
                break;
            }
            case 806:                               // GETMOTIONDETECT {u32 channel, 4}
            case 984: {                             // GETAUDIODETECT
                int ch = req(data, 8).getInt();
                int v = type == 806 ? motionSensitivity : voiceSensitivity;
                s.respond(type + 1, le(8).putInt(ch).putInt(v).array());
                break;
            }
            case 816: {                             // DEVINFO -> {model[16], vendor[16], version, channel, total, free, 8}
                ByteBuffer m = le(56);
                putString(m, model + (joinedSsid == null ? "-AP" : "-STA"), 16);
                putString(m, vendor, 16);
                m.putInt(version).putInt(0);
                int[] sd = sdInfo();
                m.putInt(sd[1]).putInt(sd[2]);
                s.respond(817, m.array());
                break;
            }
            case 818: {                             // SETPASSWORD {char old[32], char new[32]}
                String oldPw = cString(data, 0, 32);
                String newPw = cString(data, 32, 32);
                int result = -1;
                if (oldPw.equals(password) && !newPw.isEmpty()) {
                    password = newPw;
                    result = 0;
                }
                s.respond(819, value(result));
                break;
            }
            case 832: {                             // LISTWIFIAP -> {u32 n, n x {ssid[32], mode, enctype, signal, status}}
                int n = Math.min(networks.size(), 28);
                ByteBuffer m = le(4 + n * 36).putInt(n);
                for (int i = 0; i < n; i++) {
                    Network w = networks.get(i);
                    putString(m, w.ssid, 32);
                    m.put((byte) 1).put((byte) w.encType).put((byte) w.signal)
                            .put((byte) (w.ssid.equals(joinedSsid) ? 1 : 0));
                }
                s.respond(833, m.array());
                break;
            }
            case 834: {                             // SETWIFI {ssid[32], password[32], mode, enctype, ssid_status[10]}
                String ssid = cString(data, 0, 32);
                int result = -1;
                if (!ssid.isEmpty()) {
                    joinedSsid = ssid;
                    joinedPassword = cString(data, 32, 32);
                    joinedEncType = req(data, 76).get(65);
                    result = 0;
                }
                s.respond(835, value(result));
                break;
            }
            case 864:                               // SET_ENVIRONMENT {u32 channel, u8 mode, 3}
            case 880: {                             // SET_VIDEOMODE
                ByteBuffer r = req(data, 8);
                int ch = r.getInt();
                int mode = r.get() & 0xFF;
                int result = -1;
                if (mode <= 3) {
                    if (type == 864) {
                        environment = mode;
                    } else {
                        videoMode = mode;
                    }
                    result = 0;
                }
                s.respond(type + 1, le(8).putInt(ch).put((byte) result).array());
                break;
            }
            case 866:                               // GET_ENVIRONMENT {u32 channel, 4}
            case 882: {                             // GET_VIDEOMODE
                int ch = req(data, 8).getInt();
                int mode = type == 866 ? environment : videoMode;
                s.respond(type + 1, le(8).putInt(ch).put((byte) mode).array());
                break;
            }
            case 896: {                             // FORMATEXTSTORAGE {u32 storage, 4}
                int storage = req(data, 8).getInt();
                int result = -1;
                if (storage == 0 && sdStatus != SD_NONE) {
                    File[] files = sdDir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            f.delete();
                        }
                    }
                    sdStatus = SD_READY;
                    recording = false;
                    recordType = 0;
                    result = 0;
                }
                s.respond(897, le(8).putInt(storage).put((byte) result).array());
                break;
            }
            case 928:                               // GET_TIMEZONE {cbSize, support, gmtDiff, zone[256]}
            case 944: {                             // SET_TIMEZONE
                if (type == 944) {
                    ByteBuffer r = req(data, 268);
                    r.getInt();
                    timeZoneSupport = r.getInt() != 0 ? 1 : 0;
                    gmtDiff = r.getInt();
                    timeZone = cString(data, 12, 256);
                }
                ByteBuffer m = le(268).putInt(268).putInt(timeZoneSupport).putInt(gmtDiff);
                putString(m, timeZone, 255);
                s.respond(type + 1, m.array());
                break;
            }
            case 976: {                             // SETPHOTO {u32 channel, 4}
                int ch = req(data, 8).getInt();
                s.respond(977, le(8).putInt(ch).putInt(takePhoto() ? 0 : -1).array());
                break;
            }
            case 978: {                             // GET_LISTTIMING -> {u32 count, 4 x {mode, start, end}}
                ByteBuffer m = le(52).putInt(4);
                for (int v : timings) {
                    m.putInt(v);
                }
                s.respond(979, m.array());
                break;
            }
            case 980: {                             // SET_LISTTIMING {u32 count, 4 x {mode, start, end}}
                ByteBuffer r = req(data, 52);
                int count = r.getInt();
                int result = count >= 0 && count <= 4 ? 0 : -1;
                int[] t = new int[12];
                for (int i = 0; i < 12; i++) {
                    t[i] = r.getInt();
                }
                for (int i = 0; i < count && result == 0; i++) {
                    int start = t[i * 3 + 1], end = t[i * 3 + 2];
                    if (start < 0 || end > 1440 || (t[i * 3] != 0 && start >= end)) {
                        result = -1;
                    }
                }
                if (result == 0) {
                    System.arraycopy(t, 0, timings, 0, count * 3);
                }
                s.respond(981, value(result));
                break;
            }
            case 986: {                             // SET_SYSTEMTIME STimeDay
                ByteBuffer r = req(data, 8);
                int result = -1;
                try {
                    int year = r.getShort() & 0xFFFF;
                    int month = r.get(), day = r.get();
                    r.get();
                    LocalDateTime t = LocalDateTime.of(year, month, day, r.get(), r.get(), r.get());
                    clockOffsetMs = Duration.between(LocalDateTime.now(), t).toMillis();
                    clockSet = true;
                    result = 0;
                } catch (RuntimeException e) {
                    System.out.println("standin camera " + uid + ": bad system time " + e);
                }
                s.respond(987, value(result));
                break;
            }
            case 988: {                             // GETWIFIAP -> the 71-byte block
                ByteBuffer m = le(71);
                putString(m, apSsid, 32);
                putString(m, apPassword, 32);
                m.put((byte) apMode).put((byte) apEncType).put((byte) apChannel)
                        .put((byte) apBroadcast).put((byte) apHwMode).put((byte) apStatus);
                s.respond(989, m.array());
                break;
            }
            case 990: {                             // SETWIFIAP: the 71-byte block
                ByteBuffer r = req(data, 71);
                String ssid = cString(data, 0, 32);
                int result = -1;
                if (!ssid.isEmpty()) {
                    apSsid = ssid;
                    apPassword = cString(data, 32, 32);
                    apMode = r.get(64);
                    apEncType = r.get(65);
                    apChannel = r.get(66);
                    apBroadcast = r.get(67);
                    apHwMode = r.get(68);
                    apStatus = r.get(69);
                    result = 0;
                }
                s.respond(991, value(result));
                break;
            }
            case 992: {                             // MEDIAINFO -> {fileCount, total MB, free MB}
                int[] sd = sdInfo();
                s.respond(993, le(12).putInt(sd[0]).putInt(sd[1]).putInt(sd[2]).array());
                break;
            }
            case 998:                               // GET_MIC
                s.respond(999, value(mic));
                break;
            case 1002:                              // GET_LED
                s.respond(1003, value(led));
                break;
            case 1008:                              // GET_IRLED
                s.respond(1009, value(irLed));
                break;
            case 1124:                              // GET_LOOPBACK
                s.respond(1125, value(loopRecording));
                break;
            case 1000:                              // SET_MIC {u32 channel, u8 state, 3}
            case 1004:                              // SET_LED
            case 1010:                              // SET_IRLED
            case 1126: {                            // SET_LOOPBACK
                ByteBuffer r = req(data, 8);
                r.getInt();
                int v = r.get() & 0xFF;
                int max = type == 1010 ? 2 : 1;
                int result = -1;
                if (v <= max) {
                    if (type == 1000) {
                        mic = v;
                    } else if (type == 1004) {
                        led = v;
                    } else if (type == 1010) {
                        irLed = v;
                    } else {
                        loopRecording = v;
                    }
                    result = 0;
                }
                s.respond(type + 1, value(result));
                break;
            }
            case 1006: {                            // GET_DEVICESTATE -> {sd, record, led, videoMode, battery, temperature}
                s.respond(1007, le(24).putInt(sdStatus).putInt(recording ? 1 : 0).putInt(led)
                        .putInt(videoMode).putInt(charging ? 200 : battery).putInt(temperature).array());
                break;
            }
            case 1012:                              // REBOOTAP: answer, then reboot
                s.respond(1013, value(0));
                reboot();
                break;
            case 1014:                              // START_DOWNLOAD -> {RDT channel}
                if (sdPresent()) {
                    s.openDownload(DOWNLOAD_CHANNEL);
                    s.respond(1015, value(DOWNLOAD_CHANNEL));
                } else {
                    s.respond(1015, value(-1));
                }
                break;
            case 1016:                              // STOP_DOWNLOAD
                s.stopDownload();
                s.respond(1017, value(0));
                break;
            case 1018: {                            // DELETE_FILE {char name[32]}
                File f = sdFile(cString(data, 0, 32));
                s.respond(1019, value(f != null && f.delete() ? 0 : -1));
                break;
            }
            case 1104: {                            // SET_AZONE {channel, enable, x, y, width, height}
                ByteBuffer r = req(data, 24);
                int w = r.getInt(16), h = r.getInt(20);
                int result = -1;
                if (w > 0 && h > 0) {
                    width = w;
                    height = h;
                    result = 0;
                }
                s.respond(1105, value(result));
                break;
            }
            case 1106: {                            // GET_AZONE {u32 channel, 4} -> {channel, enable, x, y, width, height}
                int ch = req(data, 8).getInt();
                s.respond(1107, le(24).putInt(ch).putInt(1).putInt(0).putInt(0)
                        .putInt(width).putInt(height).array());
                break;
            }
            case 1120: {                            // GET_WATERMARK -> {u32 length, char text[32]}
                byte[] text = utf8(watermark, 32);
                ByteBuffer m = le(36).putInt(text.length);
                m.put(text);
                s.respond(1121, m.array());
                break;
            }
            case 1122: {                            // SET_WATERMARK {u32 length, char text[32]}
                int len = Math.max(0, Math.min(32, req(data, 36).getInt()));
                watermark = new String(req(data, 36).array(), 4, len, StandardCharsets.UTF_8);
                s.respond(1123, value(0));
                break;
            }
            default:
                System.out.println("standin camera " + uid + ": unknown command " + type);
                break;
        }
    }

    /** {file count, total MB, free MB} of the SD card (zeros without a card) */
    private int[] sdInfo() {
        if (!sdPresent()) {
            return new int[]{0, 0, 0};
        }
        File[] files = sdDir.listFiles(File::isFile);
        long bytes = 0;
        int count = 0;
        if (files != null) {
            for (File f : files) {
                bytes += f.length();
                count++;
            }
        }
        int usedMB = (int) ((bytes + (1 << 20) - 1) >> 20);
        int free = sdStatus == SD_FULL ? 0 : Math.max(0, sdTotalMB - usedMB);
        return new int[]{count, sdTotalMB, free};
    }

    /** LISTFILE_RESP: the files after lastName (sorted by name), at most 28 */
    private byte[] listFiles(String lastName) {
        List<String> page = new ArrayList<>();
        if (sdPresent()) {
            for (String name : sdFiles()) {
                if (name.compareTo(lastName) > 0 && utf8(name, 33).length <= 32 && page.size() < 28) {
                    page.add(name);
                }
            }
        }
        ByteBuffer m = le(4 + page.size() * 36).putInt(page.size());
        for (String name : page) {
            putString(m, name, 32);
            m.putInt((int) Math.min(Integer.MAX_VALUE, new File(sdDir, name).length()));
        }
        return m.array();
    }

    /** SETPHOTO: a small JPEG named after the camera's clock, e.g. 20261201_101500.jpg */
    private boolean takePhoto() {
        if (sdStatus != SD_READY) {
            return false;
        }
        LocalDateTime t = clock();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
        File file = new File(sdDir, f.format(t) + ".jpg");
        while (file.exists()) {
            t = t.plusSeconds(1);
            file = new File(sdDir, f.format(t) + ".jpg");
        }
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(40, 90, 160));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.WHITE);
        g.drawString(watermark == null ? "" : watermark, 8, 112);
        g.dispose();
        try {
            return ImageIO.write(img, "jpg", file);
        } catch (IOException e) {
            System.out.println("standin camera " + uid + ": photo failed " + e);
            return false;
        }
    }

    // ---------------------------------------------------------------- ioctrl.h byte helpers

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** the request, zero padded to at least size bytes, little-endian */
    static ByteBuffer req(byte[] data, int size) {
        return ByteBuffer.wrap(Arrays.copyOf(data, Math.max(size, data.length)))
                .order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] value(int v) {
        return le(4).putInt(v).array();
    }

    /** the zero-terminated (or field-long) string at data[off .. off+len) */
    static String cString(byte[] data, int off, int len) {
        int end = off;
        while (end < off + len && end < data.length && data[end] != 0) {
            end++;
        }
        return off >= data.length ? "" : new String(data, off, end - off, StandardCharsets.UTF_8);
    }

    /** UTF-8 bytes of s, cut to at most max bytes */
    static byte[] utf8(String s, int max) {
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        return b.length > max ? Arrays.copyOf(b, max) : b;
    }

    /** a zero-padded char[len] field */
    static void putString(ByteBuffer m, String s, int len) {
        byte[] b = utf8(s, len);
        m.put(b);
        m.put(new byte[len - b.length]);
    }

    /** STimeDay {u16 year, u8 month, day, wday (0 = Sunday), hour, minute, second} */
    static void putTime(ByteBuffer m, LocalDateTime t) {
        m.putShort((short) t.getYear()).put((byte) t.getMonthValue()).put((byte) t.getDayOfMonth())
                .put((byte) (t.getDayOfWeek().getValue() % 7)).put((byte) t.getHour())
                .put((byte) t.getMinute()).put((byte) t.getSecond());
    }
}
