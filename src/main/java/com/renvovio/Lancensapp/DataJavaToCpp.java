/*
 * Holds the native entry point javaToCPwd from the DataJavaToC library and the int codes for
 * commands and option values exchanged with a camera device. Every REQ code here is even and its
 * RESP is the next odd value, so a reply is matched to its request by subtracting one. All
 * constants are compile-time ints, so other classes get them inlined and reading them does not run
 * the static block; calling javaToCPwd does.
 */
package com.renvovio.Lancensapp;

public class DataJavaToCpp
{
    static {
        // Runs once at class initialization; if the library cannot be found, an
        // UnsatisfiedLinkError is thrown and later uses of the class fail with
        // NoClassDefFoundError.
        System.loadLibrary("DataJavaToC");
    }

    // java call c++
    public static native int  javaToCPwd(int type, byte[] srcdata, byte[] desdata, int[] desdatasize, int desPreSize);


    //===========================================================================================================================================

    // 命令定义
    public  static  final int IOTYPE_USER_IPCAM_START								= 	0x01FF;
    /**
     * START and STOP fall outside the request/response scheme: both end in 0xFF, differ only in
     * the high byte, and have no reply codes.
     */
    public  static  final int IOTYPE_USER_IPCAM_STOP								= 	0x02FF;

    /**
     * Example of the pairing: the record-setting request is 0x0310 and its reply 0x0311; a new
     * pair should keep an even request followed by the next odd reply.
     */
    public  static  final int IOTYPE_USER_IPCAM_SETRECORD_REQ						= 	0x0310;	// 设置是否定时录像
    public  static  final int IOTYPE_USER_IPCAM_SETRECORD_RESP						= 	0x0311;	// 返回是否定时录像状态
    public  static  final int IOTYPE_USER_IPCAM_GETRECORD_REQ						= 	0x0312;	// 请求是否定时录像状态
    public  static  final int IOTYPE_USER_IPCAM_GETRECORD_RESP						= 	0x0313;	// 返回定时录像状态

    public  static  final int IOTYPE_USER_IPCAM_LISTFILE_REQ						= 	0x031E;	// 请求录像文件列表
    public  static  final int IOTYPE_USER_IPCAM_LISTFILE_RESP						= 	0x031F;	// 返回录像文件列表

    public  static  final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ					= 	0x0324;	// 设置移动侦测参数
    public  static  final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP				= 	0x0325;	// 返回移动侦测参数设置结果
    public  static  final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ					= 	0x0326;	// 请求移动侦测参数
    public  static  final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP				= 	0x0327;	// 返回移动侦测参数

    public  static  final int IOTYPE_USER_IPCAM_DEVINFO_REQ							=   0x0330;// 获取设备信息
    public  static  final int IOTYPE_USER_IPCAM_DEVINFO_RESP						=   0x0331;
    public  static  final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ						=   0x0332;// 修改设备密码
    public  static  final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP					=   0x0333;

    /**
     * These are start/stop command pairs, not request/response pairs: 0x0300/0x0301 and
     * 0x0350/0x0351 differ by one, yet none of the four has a RESP code here.
     */
    public  static  final int IOTYPE_USER_IPCAM_AUDIOSTART							=   0x0300;// 开启监听,手机对设备
    public  static  final int IOTYPE_USER_IPCAM_AUDIOSTOP							=   0x0301;// 关闭监听手机对设备
    public  static  final int IOTYPE_USER_IPCAM_SPEAKERSTART						=   0x0350;// 开启对内话筒，设备对手机
    public  static  final int IOTYPE_USER_IPCAM_SPEAKERSTOP							=   0x0351;// 关闭对内话筒

    public  static  final int IOTYPE_USER_IPCAM_SETPHOTO_REQ						=	0x03D0; // 保存及取消照片
    public  static  final int IOTYPE_USER_IPCAM_SETPHOTO_RESP						=	0x03D1;
    public  static  final int IOTYPE_USER_IPCAM_GET_LISTTIMING_REQ					=	0x03D2; // 读取定时列表
    public  static  final int IOTYPE_USER_IPCAM_GET_LISTTIMING_RESP					=	0x03D3;
    public  static  final int IOTYPE_USER_IPCAM_SET_LISTTIMING_REQ                  =   0x03D4; // 设置定时列表
    public  static  final int IOTYPE_USER_IPCAM_SET_LISTTIMING_RESP                 =   0x03D5;
    public  static  final int IOTYPE_USER_IPCAM_SET_SYSTEMTIME_REQ					=	0x03DA; //设置系统时间
    public  static  final int IOTYPE_USER_IPCAM_SET_SYSTEMTIME_RESP					=	0x03DB;
    public  static  final int IOTYPE_USER_IPCAM_SETWIFIAP_REQ						=	0x03DE;
    public  static  final int IOTYPE_USER_IPCAM_SETWIFIAP_RESP						=	0x03DF;
    public  static  final int IOTYPE_USER_IPCAM_MEDIAINFO_REQ						=	0x03E0;	// 请求媒体信息
    public  static  final int IOTYPE_USER_IPCAM_MEDIAINFO_RESP						=	0x03E1; // 返回媒体信息
    /**
     * Values are not declared in numeric order: sound-detection GET (0x03D8) comes before SET
     * (0x03D6). All sixteen slots of the 0x03Dx block are used, so check the whole block before
     * picking a new code.
     */
    public  static  final int IOTYPE_USER_IPCAM_GETAUDIODETECT_REQ					=	0x03D8; // 请求声音检测
    public  static  final int IOTYPE_USER_IPCAM_GETAUDIODETECT_RESP					=	0x03D9; // 返回声音检测
    public  static  final int IOTYPE_USER_IPCAM_SETAUDIODETECT_REQ					=	0x03D6; // 设置声音检测
    public  static  final int IOTYPE_USER_IPCAM_SETAUDIODETECT_RESP					=	0x03D7; // 返回声音检测
    public  static  final int IOTYPE_USER_IPCAM_GETWIFIAP_REQ						=	0x03DC;
    public  static  final int IOTYPE_USER_IPCAM_GETWIFIAP_RESP						=	0x03DD;
	/**
	 * Wi-Fi list, set and get use 0x0340 to 0x0345, separate from the access-point codes 0x03DC to
	 * 0x03DF.
	 */
	public  static  final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ						=	0x0340; // WiFi列表和配置
    public  static  final int IOTYPE_USER_IPCAM_LISTWIFIAP_RESP					    =	0x0341;
    public  static  final int IOTYPE_USER_IPCAM_SETWIFI_REQ						    =	0x0342;
    public  static  final int IOTYPE_USER_IPCAM_SETWIFI_RESP					    =	0x0343;
    public  static  final int IOTYPE_USER_IPCAM_GETWIFI_REQ						    =	0x0344;
    public  static  final int IOTYPE_USER_IPCAM_GETWIFI_RESP					    =	0x0345;
    public  static  final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ				=	0x0380; //SD卡格式化
    public  static  final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP				=	0x0381;

    /**
     * Which of GET or SET has the lower code varies: here SET is 0x0370 and GET 0x0372, while for
     * MSC, MIC, LED and IRLED below GET is lower, so neither can be derived from the other.
     */
    public  static  final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ					=	0x0372;
    public  static  final int IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP					=	0x0373;
    public  static  final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ					=	0x0370;
    public  static  final int IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP					=	0x0371;

    public  static  final int IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ					=	0x0362; //摄像头环境
    public  static  final int IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP				=	0x0363;
    public  static  final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ					=	0x0360;
    public  static  final int IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP				=	0x0361;

    /**
     * The time-zone requests are 0x10 apart, 0x03A0 for GET and 0x03B0 for SET, and each is still
     * followed by its own reply.
     */
    public  static  final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ					=	0x03A0; //时区
    public  static  final int IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP					=	0x03A1;
    public  static  final int IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ                    =   0x03B0;
    public  static  final int IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP					=	0x03B1;

    public  static  final int IOTYPE_USER_IPCAM_GET_MSC_REQ							=	0x03E2; //swing
    public  static  final int IOTYPE_USER_IPCAM_GET_MSC_RESP                     	=	0x03E3;
    public  static  final int IOTYPE_USER_IPCAM_SET_MSC_REQ                     	=	0x03E4;
    public  static  final int IOTYPE_USER_IPCAM_SET_MSC_RESP						=	0x03E5;

    public  static  final int IOTYPE_USER_IPCAM_GET_MIC_REQ							=	0x03E6; //MIC
    public  static  final int IOTYPE_USER_IPCAM_GET_MIC_RESP						=	0x03E7;
    public  static  final int IOTYPE_USER_IPCAM_SET_MIC_REQ							=	0x03E8;
    public  static  final int IOTYPE_USER_IPCAM_SET_MIC_RESP						=	0x03E9;

    public  static  final int IOTYPE_USER_IPCAM_GET_LED_REQ							=	0x03EA; //LED
    public  static  final int IOTYPE_USER_IPCAM_GET_LED_RESP						=	0x03EB;
    public  static  final int IOTYPE_USER_IPCAM_SET_LED_REQ							=	0x03EC;
    public  static  final int IOTYPE_USER_IPCAM_SET_LED_RESP						=	0x03ED;

    /**
     * Device state has only a GET pair; no SET code exists for it.
     */
    public  static  final int IOTYPE_USER_IPCAM_GET_DEVICESTATE_REQ					=	0x03EE; //device state
    public  static  final int IOTYPE_USER_IPCAM_GET_DEVICESTATE_RESP				=	0x03EF;

    public  static  final int IOTYPE_USER_IPCAM_GET_IRLED_REQ						=	0x03F0; //irled
    public  static  final int IOTYPE_USER_IPCAM_GET_IRLED_RESP						=	0x03F1;
    public  static  final int IOTYPE_USER_IPCAM_SET_IRLED_REQ						=	0x03F2;
    public  static  final int IOTYPE_USER_IPCAM_SET_IRLED_RESP						=	0x03F3;

    public  static  final int IOTYPE_USER_IPCAM_REBOOTAP_REQ						=	0x03F4; //reboot
    public  static  final int IOTYPE_USER_IPCAM_REBOOTAP_RESP						=	0x03F5;

    /**
     * Stop is declared before start but has the higher value; together with delete-file, these
     * pairs fill 0x03F6 to 0x03FB without gaps.
     */
    public  static  final int IOTYPE_USER_IPCAM_STOP_DOWNLOAD_REQ					=	0x03F8; //stop download
    public  static  final int IOTYPE_USER_IPCAM_STOP_DOWNLOAD_RESP					=	0x03F9;

    public  static  final int IOTYPE_USER_IPCAM_START_DOWNLOAD_REQ					=	0x03F6; //strat download
    public  static  final int IOTYPE_USER_IPCAM_START_DOWNLOAD_RESP				=	0x03F7;

    public  static  final int IOTYPE_USER_IPCAM_DELETE_FILE_REQ						=	0x03FA; //delete file
    public  static  final int IOTYPE_USER_IPCAM_DELETE_FILE_RESP					=	0x03FB;

    public  static  final int IOTYPE_USER_IPCAM_GET_AZONE_REQ						=	0x0452; //zone
    public  static  final int IOTYPE_USER_IPCAM_GET_AZONE_RESP						=	0x0453;
    public  static  final int IOTYPE_USER_IPCAM_SET_AZONE_REQ						=	0x0450;
    public  static  final int IOTYPE_USER_IPCAM_SET_AZONE_RESP						=	0x0451;

    // AVIOCTRL_FORMAT_STORAGE_INDEX
    public  static  final int AVIOCTRL_FORMAT_STORAGE_INDEX_SDCARD                  =  0;
    /**
     * These are option values, not command codes: SD card is 0 and flash 1. The environment and
     * record-type values below reuse 0 to 3, so a value like 1 means flash, indoor 60 Hz or
     * full-time recording depending on the field it came from.
     */
    public  static  final int AVIOCTRL_FORMAT_STORAGE_INDEX_FLASH                   =  1;

    public  static  final int AVIOCTRL_ENVIRONMENT_INDOOR_50HZ						=	0x00;	/*<! 室内*/
    public  static  final int AVIOCTRL_ENVIRONMENT_INDOOR_60HZ						=	0x01;	/*<! 室内*/
    public  static  final int AVIOCTRL_ENVIRONMENT_OUTDOOR							=	0x02;	/*<! 室外*/
    public  static  final int AVIOCTRL_ENVIRONMENT_NIGHT							=	0x03;	/*<! 夜视*/

    // 录像类型
	public  static  final int AIOCTRL_RECORDTYPE_OFF								= 	0x00;	// 自动录像关闭
	/**
	 * With OFF at 0, a zero-filled record-type field selects no automatic recording.
	 */
	public  static  final int AIOCTRL_RECORDTYPE_FULLTIME							= 	0x01;	// 全时录像
	public  static  final int AIOCTRL_RECORDTYPE_ALAM								= 	0x02;	// 报警录像
    public  static  final int AIOCTRL_RECORDTYPE_MANUAL								= 	0x03;	// 手动录像

    /**
     * Unlike the zone codes, SET is the higher value here: watermark SET 0x0462 over GET 0x0460,
     * and loopback SET 0x0466 over GET 0x0464.
     */
    public static final int IOTYPE_USER_IPCAM_SET_WATERMARK_REQ  =  0x0462;
    public static final int IOTYPE_USER_IPCAM_SET_WATERMARK_RESP =  0x0463;
    public static final int IOTYPE_USER_IPCAM_GET_WATERMARK_REQ  =  0x0460;
    public static final int IOTYPE_USER_IPCAM_GET_WATERMARK_RESP =  0x0461;
    public static final int IOTYPE_USER_IPCAM_SET_LOOPBACK_REQ   = 0x0466;
    public static final int IOTYPE_USER_IPCAM_SET_LOOPBACK_RESP  = 0x0467;

    public static final int IOTYPE_USER_IPCAM_GET_LOOPBACK_REQ   =  0x0464;
    public static final int IOTYPE_USER_IPCAM_GET_LOOPBACK_RESP   = 0x0465;

    /**
     * The only request with no matching reply constant, and the only code in the 0x06xx range.
     */
    public static final int IOTYPE_USER_IPCAM_PUSH_MESSAGE_REQ = 0x0600; //push msg

}
