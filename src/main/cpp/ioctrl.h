/*
 * ioctrl.h - the byte layouts of the camera commands (IOCTRL messages sent
 * with avSendIOCtrl / received with avRecvIOCtrl), for libDataJavaToC
 * (DataJavaToC.c, behind DataJavaToCpp.javaToCPwd).
 *
 * All messages are little-endian and packed (no padding). TUTK's standard
 * structs are used where they exist; the vendor commands (marked "vendor")
 * are laid out here once, sized to fit the buffers Client.java passes.
 * The stand-in camera (stubs/java/standin/camera) parses and builds these
 * same layouts in Java.
 *
 * "SMsgAVIoctrlValue" {i32 value} is the plain one-int answer used by many
 * vendor commands: a result (0 = ok, < 0 = failed) or a state.
 */
#ifndef IOCTRL_H
#define IOCTRL_H

#include <stdint.h>

#define IOCTRL_PACKED __attribute__((packed))

/* ---- command types (DataJavaToCpp's IOTYPE_USER_IPCAM_*) ---- */
#define IOTYPE_SETRECORD_REQ          784   /* 0x0310 */
#define IOTYPE_SETRECORD_RESP         785
#define IOTYPE_GETRECORD_REQ          786
#define IOTYPE_GETRECORD_RESP         787
#define IOTYPE_LISTFILE_REQ           798   /* 0x031E */
#define IOTYPE_LISTFILE_RESP          799
#define IOTYPE_SETMOTIONDETECT_REQ    804   /* 0x0324 */
#define IOTYPE_SETMOTIONDETECT_RESP   805
#define IOTYPE_GETMOTIONDETECT_REQ    806
#define IOTYPE_GETMOTIONDETECT_RESP   807
#define IOTYPE_DEVINFO_REQ            816   /* 0x0330 */
#define IOTYPE_DEVINFO_RESP           817
#define IOTYPE_SETPASSWORD_REQ        818
#define IOTYPE_SETPASSWORD_RESP       819
#define IOTYPE_LISTWIFIAP_REQ         832   /* 0x0340 */
#define IOTYPE_LISTWIFIAP_RESP        833
#define IOTYPE_SETWIFI_REQ            834
#define IOTYPE_SETWIFI_RESP           835
#define IOTYPE_SET_ENVIRONMENT_REQ    864   /* 0x0360 */
#define IOTYPE_SET_ENVIRONMENT_RESP   865
#define IOTYPE_GET_ENVIRONMENT_REQ    866
#define IOTYPE_GET_ENVIRONMENT_RESP   867
#define IOTYPE_SET_VIDEOMODE_REQ      880   /* 0x0370 */
#define IOTYPE_SET_VIDEOMODE_RESP     881
#define IOTYPE_GET_VIDEOMODE_REQ      882
#define IOTYPE_GET_VIDEOMODE_RESP     883
#define IOTYPE_FORMATEXTSTORAGE_REQ   896   /* 0x0380 */
#define IOTYPE_FORMATEXTSTORAGE_RESP  897
#define IOTYPE_GET_TIMEZONE_REQ       928   /* 0x03A0 */
#define IOTYPE_GET_TIMEZONE_RESP      929
#define IOTYPE_SET_TIMEZONE_REQ       944   /* 0x03B0 */
#define IOTYPE_SET_TIMEZONE_RESP      945
#define IOTYPE_SETPHOTO_REQ           976   /* 0x03D0, vendor */
#define IOTYPE_SETPHOTO_RESP          977
#define IOTYPE_GET_LISTTIMING_REQ     978   /* vendor */
#define IOTYPE_GET_LISTTIMING_RESP    979
#define IOTYPE_SET_LISTTIMING_REQ     980   /* vendor */
#define IOTYPE_SET_LISTTIMING_RESP    981
#define IOTYPE_SETAUDIODETECT_REQ     982
#define IOTYPE_SETAUDIODETECT_RESP    983
#define IOTYPE_GETAUDIODETECT_REQ     984
#define IOTYPE_GETAUDIODETECT_RESP    985
#define IOTYPE_SET_SYSTEMTIME_REQ     986
#define IOTYPE_SET_SYSTEMTIME_RESP    987
#define IOTYPE_GETWIFIAP_REQ          988   /* vendor */
#define IOTYPE_GETWIFIAP_RESP         989
#define IOTYPE_SETWIFIAP_REQ          990   /* vendor */
#define IOTYPE_SETWIFIAP_RESP         991
#define IOTYPE_MEDIAINFO_REQ          992   /* vendor */
#define IOTYPE_MEDIAINFO_RESP         993
#define IOTYPE_GET_MIC_REQ            998   /* vendor */
#define IOTYPE_GET_MIC_RESP           999
#define IOTYPE_SET_MIC_REQ           1000
#define IOTYPE_SET_MIC_RESP          1001
#define IOTYPE_GET_LED_REQ           1002   /* vendor */
#define IOTYPE_GET_LED_RESP          1003
#define IOTYPE_SET_LED_REQ           1004
#define IOTYPE_SET_LED_RESP          1005
#define IOTYPE_GET_DEVICESTATE_REQ   1006   /* vendor */
#define IOTYPE_GET_DEVICESTATE_RESP  1007
#define IOTYPE_GET_IRLED_REQ         1008   /* vendor */
#define IOTYPE_GET_IRLED_RESP        1009
#define IOTYPE_SET_IRLED_REQ         1010
#define IOTYPE_SET_IRLED_RESP        1011
#define IOTYPE_REBOOTAP_REQ          1012   /* vendor */
#define IOTYPE_REBOOTAP_RESP         1013
#define IOTYPE_START_DOWNLOAD_REQ    1014   /* vendor */
#define IOTYPE_START_DOWNLOAD_RESP   1015
#define IOTYPE_STOP_DOWNLOAD_REQ     1016
#define IOTYPE_STOP_DOWNLOAD_RESP    1017
#define IOTYPE_DELETE_FILE_REQ       1018
#define IOTYPE_DELETE_FILE_RESP      1019
#define IOTYPE_SET_AZONE_REQ         1104   /* 0x0450, vendor */
#define IOTYPE_SET_AZONE_RESP        1105
#define IOTYPE_GET_AZONE_REQ         1106
#define IOTYPE_GET_AZONE_RESP        1107
#define IOTYPE_GET_WATERMARK_REQ     1120   /* 0x0460, vendor */
#define IOTYPE_GET_WATERMARK_RESP    1121
#define IOTYPE_SET_WATERMARK_REQ     1122
#define IOTYPE_SET_WATERMARK_RESP    1123
#define IOTYPE_GET_LOOPBACK_REQ      1124   /* vendor */
#define IOTYPE_GET_LOOPBACK_RESP     1125
#define IOTYPE_SET_LOOPBACK_REQ      1126
#define IOTYPE_SET_LOOPBACK_RESP     1127
#define IOTYPE_PUSH_MESSAGE          1536   /* 0x0600, vendor, camera -> app */

/* Sent by Client.java without javaToCPwd (the camera reads no fields):
 * 0x00FF (2 bytes), 0x01FF START, 0x02FF STOP, 0x0300 AUDIOSTART,
 * 0x0301 AUDIOSTOP, 0x0351 SPEAKERSTOP (8 zero bytes each). */

/* ---- common pieces ---- */

/* STimeDay (TUTK), 8 bytes */
typedef struct IOCTRL_PACKED {
    uint16_t year;
    uint8_t  month;     /* 1..12 */
    uint8_t  day;       /* 1..31 */
    uint8_t  wday;      /* 0 = Sunday */
    uint8_t  hour;
    uint8_t  minute;
    uint8_t  second;
} STimeDay;

/* vendor: a one-int answer (result or state), 4 bytes */
typedef struct IOCTRL_PACKED {
    int32_t value;
} SMsgAVIoctrlValue;

/* vendor: a request without parameters (GET_LED, DEVINFO, MEDIAINFO, ...),
 * 4 bytes, Client's oBuf is new byte[4] */
typedef struct IOCTRL_PACKED {
    uint8_t reserved[4];
} SMsgAVIoctrlEmptyReq;

/* TUTK's {channel, reserved} GET request, 8 bytes */
typedef struct IOCTRL_PACKED {
    uint32_t channel;
    uint8_t  reserved[4];
} SMsgAVIoctrlChannelReq;

/* ---- 784/785 SETRECORD, 786/787 GETRECORD (TUTK) ---- */
typedef struct IOCTRL_PACKED {          /* 12 bytes, from ints[0], ints[1] */
    uint32_t channel;
    uint32_t recordType;                /* 0 off, 1 full time, 2 alarm, 3 manual */
    uint8_t  reserved[4];
} SMsgAVIoctrlSetRecordReq;
/* 785: SMsgAVIoctrlValue {result}; 786: SMsgAVIoctrlChannelReq (channel = ints[0]) */
typedef struct IOCTRL_PACKED {          /* 8 bytes -> ints[0], ints[1] */
    uint32_t channel;
    uint32_t recordType;
} SMsgAVIoctrlGetRecordResp;

/* ---- 798/799 LISTFILE ---- */
#define LISTFILE_NAME_LEN   32
#define LISTFILE_MAX_PAGE   28          /* 4 + 28 * 36 = 1012 <= Client's 1024 */
typedef struct IOCTRL_PACKED {          /* 40 bytes, copied from b (Client's rData[40]) */
    char    lastName[LISTFILE_NAME_LEN];/* zero padded; empty = from the start */
    uint8_t reserved[8];
} SMsgAVIoctrlListFileReq;
typedef struct IOCTRL_PACKED {          /* 36 bytes */
    char     name[LISTFILE_NAME_LEN];   /* zero padded */
    uint32_t size;                      /* bytes */
} SListFileEntry;
typedef struct IOCTRL_PACKED {          /* 4 + count * 36; names -> a (32 each), sizes -> ints */
    uint32_t count;                     /* 0 = no more files */
    /* SListFileEntry entries[count]; */
} SMsgAVIoctrlListFileResp;

/* ---- 804/805 806/807 MOTIONDETECT, 982/983 984/985 AUDIODETECT (TUTK) ---- */
typedef struct IOCTRL_PACKED {          /* 8 bytes, from ints[0], ints[1] */
    uint32_t channel;
    uint32_t sensitivity;               /* 0 = off */
} SMsgAVIoctrlSetDetectReq;
/* 805/983: SMsgAVIoctrlValue {result}; 806/984: SMsgAVIoctrlChannelReq (ints[0]) */
typedef SMsgAVIoctrlSetDetectReq SMsgAVIoctrlGetDetectResp; /* returns channel, ints[0] = sensitivity */

/* ---- 816/817 DEVINFO (TUTK) ---- */
/* 816: SMsgAVIoctrlEmptyReq */
typedef struct IOCTRL_PACKED {          /* 56 bytes */
    char     model[16];                 /* contains "AP" or "STA" */
    char     vendor[16];
    uint32_t version;                   /* byte 3 = major ... byte 0 = build */
    uint32_t channel;
    uint32_t total;                     /* MB */
    uint32_t free;                      /* MB */
    uint8_t  reserved[8];
} SMsgAVIoctrlDeviceInfoResp;           /* model, vendor, version bytes -> a[0..36); ints = {total, free}; returns channel */

/* ---- 818/819 SETPASSWORD (TUTK) ---- */
typedef struct IOCTRL_PACKED {          /* 64 bytes */
    char oldpasswd[32];                 /* already in a[0..32): Client copies it there */
    char newpasswd[32];                 /* from b */
} SMsgAVIoctrlSetPasswdReq;
/* 819: SMsgAVIoctrlValue {result: 0 ok, < 0 wrong old password} */

/* ---- 832/833 LISTWIFIAP, 834/835 SETWIFI (TUTK) ---- */
/* 832: SMsgAVIoctrlEmptyReq */
#define WIFI_MAX_LIST 28                /* 4 + 28 * 36 = 1012 <= 1024 */
typedef struct IOCTRL_PACKED {          /* 36 bytes, copied as is into a */
    char    ssid[32];
    uint8_t mode;                       /* 1 managed */
    uint8_t enctype;                    /* 1 none ... 10 WPA2-PSK-AES */
    int8_t  signal;                     /* 0..100 */
    uint8_t status;                     /* 1 = the camera is connected to it */
} SWifiAp;
typedef struct IOCTRL_PACKED {          /* 4 + number * 36; returns number */
    uint32_t number;
    /* SWifiAp stWifiAp[number]; */
} SMsgAVIoctrlListWifiApResp;
typedef struct IOCTRL_PACKED {          /* 76 bytes, copied from b (Client's rData[76]) */
    char    ssid[32];
    char    password[32];
    uint8_t mode;
    uint8_t enctype;
    char    ssid_status[10];            /* "sta" listed, "hsta" hidden (typed in) */
} SMsgAVIoctrlSetWifiReq;
/* 835: SMsgAVIoctrlValue {result} */

/* ---- 864/865 866/867 ENVIRONMENT, 880/881 882/883 VIDEOMODE (TUTK) ---- */
typedef struct IOCTRL_PACKED {          /* 8 bytes: channel = ints[0], mode = b[0] */
    uint32_t channel;
    uint8_t  mode;                      /* env: 0 50 Hz, 1 60 Hz; video: 0 normal .. 3 flip+mirror */
    uint8_t  reserved[3];
} SMsgAVIoctrlSetModeReq;
typedef struct IOCTRL_PACKED {          /* 8 bytes: a[0] = result, ints[0] = channel */
    uint32_t channel;
    int8_t   result;
    uint8_t  reserved[3];
} SMsgAVIoctrlSetModeResp;
/* 866/882: SMsgAVIoctrlChannelReq (ints[0]) */
typedef SMsgAVIoctrlSetModeReq SMsgAVIoctrlGetModeResp; /* a[0] = mode, ints[0] = channel */

/* ---- 896/897 FORMATEXTSTORAGE (TUTK) ---- */
typedef struct IOCTRL_PACKED {          /* 8 bytes: storage = ints[0] (0 = SD card) */
    uint32_t storage;
    uint8_t  reserved[4];
} SMsgAVIoctrlFormatExtStorageReq;
typedef struct IOCTRL_PACKED {          /* returns result */
    uint32_t storage;
    int8_t   result;                    /* 0 ok */
    uint8_t  reserved[3];
} SMsgAVIoctrlFormatExtStorageResp;

/* ---- 928/929 GET_TIMEZONE, 944/945 SET_TIMEZONE (TUTK), both directions ---- */
typedef struct IOCTRL_PACKED {          /* 268 bytes */
    int32_t cbSize;                     /* 268 */
    int32_t nIsSupportTimeZone;         /* ints[0] */
    int32_t nGMTDiff;                   /* minutes east of GMT, ints[1] */
    char    szTimeZoneString[256];      /* from b / into a, zero terminated */
} SMsgAVIoctrlTimeZone;                 /* response returns cbSize */

/* ---- 976/977 SETPHOTO (vendor): the camera takes a picture onto its SD ---- */
/* 976: SMsgAVIoctrlChannelReq (channel = ints[0]) */
typedef struct IOCTRL_PACKED {          /* ints[0] = channel; returns result */
    uint32_t channel;
    int32_t  result;                    /* 0 ok, < 0 no SD card */
} SMsgAVIoctrlSetPhotoResp;

/* ---- 978/979 GET_LISTTIMING, 980/981 SET_LISTTIMING (vendor) ---- */
#define TIMING_SLOTS 4
typedef struct IOCTRL_PACKED {          /* 12 bytes */
    int32_t mode;                       /* TimingRecInfo.MODE_*: 0 off, 0x09, 0x21, 0x81, 0xa1 */
    int32_t start;                      /* minutes of the day, 0..1440 */
    int32_t end;
} STimingSlot;
typedef struct IOCTRL_PACKED {          /* 52 bytes, both SET request and GET response */
    uint32_t    count;                  /* slots used, 0..4 (SET: n; GET: the return value) */
    STimingSlot slot[TIMING_SLOTS];     /* ints[i*3], ints[i*3+1], ints[i*3+2] */
} SMsgAVIoctrlListTiming;
/* 978: SMsgAVIoctrlEmptyReq; 981: SMsgAVIoctrlValue {result} */

/* ---- 986/987 SET_SYSTEMTIME (TUTK) ---- */
/* 986: STimeDay from ints[0..6]; 987: SMsgAVIoctrlValue {result} */

/* ---- 988/989 GETWIFIAP, 990/991 SETWIFIAP (vendor): the camera's own access point ---- */
#define WIFIAP_BLOCK_LEN 71
typedef struct IOCTRL_PACKED {          /* 71 bytes, Client.setAPStatus's rData, copied as is */
    char    ssid[32];                   /* [0..32) */
    char    password[32];               /* [32..64) */
    uint8_t mode;                       /* [64] */
    uint8_t enctype;                    /* [65] */
    uint8_t channel;                    /* [66] */
    uint8_t broadcast;                  /* [67] 0 = SSID broadcast, 1 = hidden */
    uint8_t hwMode;                     /* [68] */
    uint8_t status;                     /* [69] 1 = access point enabled */
    uint8_t reserved;                   /* [70] */
} SWifiApBlock;
/* 988: SMsgAVIoctrlEmptyReq; 989: SWifiApBlock (into a, returns 0);
 * 990: SWifiApBlock (from b); 991: SMsgAVIoctrlValue {result} */

/* ---- 992/993 MEDIAINFO (vendor): the SD card ---- */
/* 992: SMsgAVIoctrlEmptyReq */
typedef struct IOCTRL_PACKED {          /* 12 bytes: returns fileCount, ints = {total, free} */
    uint32_t fileCount;
    uint32_t total;                     /* MB */
    uint32_t free;                      /* MB */
} SMsgAVIoctrlMediaInfoResp;

/* ---- 998..1011 MIC / LED / IRLED, 1124..1127 LOOPBACK (vendor) ---- */
/* GET: SMsgAVIoctrlEmptyReq -> SMsgAVIoctrlValue {state}, returned
 *      (MIC 0 off 1 on; LED 0 off 1 on; IRLED 0 off 1 auto 2 always; LOOP 0 off 1 on)
 * SET: SMsgAVIoctrlSetModeReq {channel = ints[0], mode = b[0] = the new state}
 *      -> SMsgAVIoctrlValue {result}, returned */

/* ---- 1006/1007 GET_DEVICESTATE (vendor) ---- */
/* 1006: SMsgAVIoctrlEmptyReq */
typedef struct IOCTRL_PACKED {          /* 24 bytes -> ints[0..5]; returns 6 */
    int32_t sd;                         /* 0 none, 1 full, 2 ready, -1 error */
    int32_t record;                     /* 1 recording */
    int32_t led;
    int32_t videoMode;
    int32_t battery;                    /* 0..100 %, 200 charging, -1 none */
    int32_t temperature;                /* 0xFFFF = none */
} SMsgAVIoctrlDeviceStateResp;

/* ---- 1012/1013 REBOOTAP (vendor) ---- */
/* 1012: SMsgAVIoctrlEmptyReq; 1013: SMsgAVIoctrlValue {result}; then the camera reboots */

/* ---- 1014..1019 START/STOP_DOWNLOAD, DELETE_FILE (vendor) ---- */
/* 1014: SMsgAVIoctrlEmptyReq; 1015: SMsgAVIoctrlValue {RDT channel >= 0, or < 0}
 * 1016: SMsgAVIoctrlEmptyReq; 1017: SMsgAVIoctrlValue {result} */
typedef struct IOCTRL_PACKED {          /* 32 bytes, from b (Client's rBuf[32]) */
    char name[32];
} SMsgAVIoctrlDeleteFileReq;
/* 1019: SMsgAVIoctrlValue {result: 0 deleted, < 0 not found} */

/* ---- 1104..1107 AZONE (vendor): the stream's resolution ---- */
typedef struct IOCTRL_PACKED {          /* 24 bytes, from / into ints[0..5] */
    int32_t channel;                    /* ints[0] */
    int32_t enable;                     /* ints[1] */
    int32_t x;                          /* ints[2] */
    int32_t y;                          /* ints[3] */
    int32_t width;                      /* ints[4]: 1280, 640, 320 */
    int32_t height;                     /* ints[5]: 720, 368, 240 */
} SMsgAVIoctrlAzone;
/* 1104: SMsgAVIoctrlAzone; 1105: SMsgAVIoctrlValue {result} -> a[0] = result, returned
 * 1106: SMsgAVIoctrlChannelReq {channel = ints[0]}; 1107: SMsgAVIoctrlAzone, returns 1 */

/* ---- 1120..1123 WATERMARK (vendor) ---- */
#define WATERMARK_LEN 32
typedef struct IOCTRL_PACKED {          /* 36 bytes: SET request (text from b) and GET response */
    uint32_t length;                    /* bytes used in text */
    char     text[WATERMARK_LEN];       /* zero padded */
} SMsgAVIoctrlWaterMark;                /* GET: text -> a, returns length */
/* 1120: SMsgAVIoctrlEmptyReq; 1123: SMsgAVIoctrlValue {result} */

/* ---- 1536 PUSH_MESSAGE (vendor), camera -> app ---- */
typedef struct IOCTRL_PACKED {          /* 168 bytes: uid, message -> a[0..160); time -> ints[0..6] */
    char     uid[32];
    char     message[128];
    STimeDay time;
} SMsgAVIoctrlPushMessage;              /* returns 1 */

_Static_assert(sizeof(STimeDay) == 8, "STimeDay");
_Static_assert(sizeof(SMsgAVIoctrlSetRecordReq) == 12, "SetRecordReq");
_Static_assert(sizeof(SListFileEntry) == 36, "SListFileEntry");
_Static_assert(sizeof(SMsgAVIoctrlListFileReq) == 40, "ListFileReq");
_Static_assert(sizeof(SMsgAVIoctrlDeviceInfoResp) == 56, "DeviceInfoResp");
_Static_assert(sizeof(SMsgAVIoctrlSetPasswdReq) == 64, "SetPasswdReq");
_Static_assert(sizeof(SWifiAp) == 36, "SWifiAp");
_Static_assert(sizeof(SMsgAVIoctrlSetWifiReq) == 76, "SetWifiReq");
_Static_assert(sizeof(SMsgAVIoctrlSetModeReq) == 8, "SetModeReq");
_Static_assert(sizeof(SMsgAVIoctrlTimeZone) == 268, "TimeZone");
_Static_assert(sizeof(SMsgAVIoctrlListTiming) == 52, "ListTiming");
_Static_assert(sizeof(SWifiApBlock) == WIFIAP_BLOCK_LEN, "SWifiApBlock");
_Static_assert(sizeof(SMsgAVIoctrlMediaInfoResp) == 12, "MediaInfoResp");
_Static_assert(sizeof(SMsgAVIoctrlDeviceStateResp) == 24, "DeviceStateResp");
_Static_assert(sizeof(SMsgAVIoctrlAzone) == 24, "Azone");
_Static_assert(sizeof(SMsgAVIoctrlWaterMark) == 36, "WaterMark");
_Static_assert(sizeof(SMsgAVIoctrlPushMessage) == 168, "PushMessage");

#endif /* IOCTRL_H */
