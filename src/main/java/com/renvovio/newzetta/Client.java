/*
 * Manages one networked camera over the IOTC, AV and RDT native APIs: it connects by UID, keeps
 * the link alive, sends device commands and hands decoded replies to listener callbacks. Started
 * as a thread, it initializes the libraries, connects, then loops: while online it reads one
 * IO-control reply per pass and dispatches it by type, and while offline or refused it waits
 * reConTimeMs and reconnects. Request methods encode arguments through DataJavaToCpp.javaToCPwd
 * and send them with avSendIOCtrl on the shared avIndex, so their replies arrive later on the
 * client thread. startIpcamStream starts video and audio receiver threads that run while isRec is
 * true, and downloadFile pulls a file over an RDT channel into a resumable .cache file. The
 * connection state lives in status, sid and avIndex, which the loop, the connect worker and
 * outside callers all share, and deInitClient ends the loop.
 */
package com.renvovio.newzetta;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvovio.Lancensapp.DataJavaToCpp;
import com.renvovio.Lancensapp.JNIInterface;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.RDTAPIs;
import com.tutk.IOTC.St_SInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Each instance serves a single device. Its own run loop owns connecting and reading replies,
 * while the public request methods are meant to be called from other threads and reach the device
 * through the same sid and avIndex. Call start() before any request method, because avIndex is
 * only valid after a connect succeeds.
 */
public class Client extends Thread {
    /**
     * Broadcast action used when the device pushes a message while no live stream is playing; the
     * message itself travels in the EXTRA_PUSH_MESSAGE extra as a PushMessageInfo.
     */
    public static final String INTENT_PUSH_MESSAGE_ACTION
            = "com.renvovio.newzetta.Client.action.PUSH_MESSAGE";
    public static final String EXTRA_PUSH_MESSAGE = "pushMessage";
    //连接成功
    public static final int STATUS_ONLINE = 1;
    //连接中
    public static final int STATUS_CONNECTING = 0;
    //连接失败
    public static final int STATUS_OFFLINE = -1;
    //密码错误
    public static final int STATUS_PWD_ERRO = -2;
    /**
     * Message code for the connection timeout posted to handler. It is a Handler what value, so
     * sharing -1 with STATUS_OFFLINE causes no clash, because the two are never compared with each
     * other.
     */
    private static final int CONNECT_BY_UID_PARALLEL_TIMEOUT = -1;
    //设备信息
    private DeviceInfo device;
    /**
     * IOTC session id. connectDevice fetches a fresh one with IOTC_Get_SessionID on every attempt,
     * and closeClient, getSInfo and the RDT channel in downloadFile all use whatever value was
     * stored last.
     */
    private int sid;
    public static final byte CONNECTION_MODE_P2P = 0;
    public static final byte CONNECTION_MODE_RLY = 1;
    public static final byte CONNECTION_MODE_LAN = 2;

    /*超高清*/
    public static final int RESOLUTION_MODE_ULTRA_CLEAR = 0;
    /*高清*/
    public static final int RESOLUTION_MODE_HD = 1;
    /*流畅*/
    public static final int RESOLUTION_MODE_SMOOTH = 2;
    /**
     * AV channel index returned by avClientStart2; a negative value is an error code. Every
     * request method and both receiver threads address the device through this value, so it must
     * come from a successful connect before they are used.
     */
    private int avIndex;
    public String password;
    private String uid;
    /**
     * Defaults to admin, but the constructor and updateInfo overwrite it from DeviceInfo, so the
     * default only holds if DeviceInfo supplies nothing else.
     */
    private String account = "admin";//录像机用户为admin
    /**
     * Wait passed to avClientStart2 when the AV channel is opened after the session is up.
     */
    private int timeoutMs = 20000;
    private OnGetFrameListener onGetFrameListener;
    /**
     * Public connection state that the run loop branches on. It is written by the client thread,
     * by the connect worker on failure, and by any outside caller of connectDevice.
     */
    public int status = STATUS_OFFLINE;
    /**
     * True while a live stream runs. Both receiver threads loop on it, stopIpcamStream clears it,
     * startIpcamStream refuses to start a second stream while it is set, and push broadcasts are
     * held back while it is true.
     */
    public boolean isRec = false;
    private String TAG = "Client >>";
    private OnSetResponseListener listener;
    private OnGetPushMessageListener onGetPushMessageListener;
    private OnRebootApListener rebootApListener;
    private OnDevStatusChangeListener devStatusChangeListener;
    private OnGetSetWiFiRespListener getSetWiFiRespListener;
    private OnGetFileListListener fileListener;
    private OnGetLiveStatusListener liveStatusListener;
    private OnGetMediaInfoListener mediaInfoListener;
    private OnGetWiFiListListener wiFiListListener;
    private OnGetDevInfoListener devInfoListener;
    private OnDownloadDeleteFileRespListener downloadDeleteListener;
    private OnGetCamSettingListener camSettingListener;
    /**
     * Pause before each reconnect attempt in run, applied while status is offline or wrong
     * password.
     */
    private int reConTimeMs = 5000;
    /**
     * Cleared only by deInitClient. The run loop, connectDevice, getSetResponse, getMediaInfo and
     * both stream methods check it before doing anything.
     */
    private boolean isRunning = true;
    /**
     * Storage figures and file count filled from the media info reply; initMediaInfo resets them
     * to zero on every offline pass of the run loop.
     */
    public int totalStorage = 0;
    public int freeStorage = 0;
    public int fileCount = 0;

    /**
     * Set by handler once conTimeoutMs passes during a connect, and polled by connectDevice every
     * 500 ms to give up on a blocked connect.
     */
    private boolean isConnectTimeout = false;
    private int conTimeoutMs = 30000;

    /**
     * Replaces the device and its credentials without reconnecting; the new uid, account and
     * password take effect at the next connectDevice. TAG keeps the uid it was built with in the
     * constructor.
     */
    public void updateInfo(DeviceInfo deviceInfo) {
        device = deviceInfo;
        uid = device.getUid();
        password = device.getPassword();
        account = device.getAccount();
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates the Client, and that thread must have one. The timeout message is therefore handled
     * on that thread, not on the client thread, which is why connectDevice can poll
     * isConnectTimeout while it sleeps.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case CONNECT_BY_UID_PARALLEL_TIMEOUT:
                    // connectDevice reads this on its next 500 ms poll and abandons the attempt.
                    isConnectTimeout = true;
                    break;
                case 0:
                    break;
            }
        }
    };
    /**
     * Result slot for the connect worker. -1 means still pending; the worker stores the return
     * value of IOTC_Connect_ByUID_Parallel. It is volatile so the polling loop in connectDevice
     * sees the write made on the worker thread.
     */
    private volatile int conResult = -1;
    /**
     * Keeps a second worker from starting a parallel connect while an earlier one is still inside
     * the native call; a worker that finds it set returns without connecting.
     */
    private volatile boolean isConnecting = false;
    /**
     * The blocking connect runs on its own thread so connectDevice can keep polling and enforce
     * conTimeoutMs rather than wait inside the native call.
     */
    private Runnable conRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isConnecting) {
                try {
                    isConnecting = true;
                    // The sid was obtained by connectDevice just before this worker was started;
                    // any non-negative result ends the waiting loop there.
                    conResult = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sid);
                    // On failure the worker closes the session and reports offline itself, so
                    // connectDevice only has to return the negative code it finds.
                    if (conResult < 0) {
                        IOTCAPIs.IOTC_Session_Close(sid);
                        status = STATUS_OFFLINE;
                        updateStatus(status);
                    }
                    isConnecting = false;
                } catch (Exception e) {
                    isConnecting = false;
                }
            }
        }
    };
    /**
     * Wait given to avRecvIOCtrl on each online pass. It bounds how long the run loop blocks, so a
     * cleared isRunning is noticed within about three seconds while online.
     */
    private int respTimeoutMs = 3000;

    /**
     * Only copies the device details; the thread is not started here. Prefixing TAG with the uid
     * tells apart log lines from several clients running at once.
     */
    public Client(DeviceInfo device) {
        this.device = device;
        uid = this.device.getUid();
        password = this.device.getPassword();
        account = this.device.getAccount();
        TAG = uid + ">>" + TAG;
    }

    /**
     * initClient makes the first connect, then each pass picks a branch from status. Offline and
     * wrong password both wait reConTimeMs and reconnect, so a refused password is retried with
     * the same credentials unless updateInfo changes them. Online does one blocking reply read,
     * and connecting just sleeps 2 s. The loop ends after the pass during which deInitClient
     * clears isRunning.
     */
    @Override
    public void run() {
        super.run();
        initClient();
        while (isRunning) {
            if (status == STATUS_OFFLINE || status == STATUS_PWD_ERRO) {
                // Clearing the storage figures here keeps a disconnected device from showing
                // counts from its last session.
                initMediaInfo();
                try {
                    sleep(reConTimeMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // connectDevice is public, so another thread may have begun a connect during the
                // sleep; in that case this pass does not start a second one.
                if (status != STATUS_CONNECTING) {
                    connectDevice();
                }

            } else if (status == STATUS_ONLINE) {
                // Blocks for up to respTimeoutMs, then returns so the loop can check isRunning and
                // status again.
                getSetResponse();
            } else if (status == STATUS_CONNECTING) {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        System.out.println(TAG + " client cancel>>>");
    }

    /**
     * Initializes the IOTC, AV and RDT libraries once per client thread, then makes the first
     * connect. Failures are only logged, and the connect is attempted anyway.
     */
    private void initClient() {
        if (isRunning) {
            System.out.println(TAG + "StreamClient initClient...");
            int ret = IOTCAPIs.IOTC_Initialize2(0);
            System.out.printf(TAG + "IOTC_Initialize() ret = %d\n", ret);
            if (ret != 0) {
                System.out.printf(TAG + "IOTCAPIs_Device exit...!!\n");

            }

            // avInitialize receives 12 as its argument; the result is only printed.
            ret = AVAPIs.avInitialize(12);
            System.out.println(TAG + ">>>>>AVAPIs.avInitialize() >>>" + ret);

            // A non-positive return is logged as a failure, and the RDT channel limit is set to
            // 100 whatever the result.
            int RDTCh = RDTAPIs.RDT_Initialize();
            RDTAPIs.RDT_Set_Max_Channel_Number(100);
            if (RDTCh <= 0) {
                System.out.println(TAG + ">>>>>RDTAPIs.RDT_Initialize() failed >>>" + RDTCh);
            }

            // The return value is ignored; the run loop works from the status this call leaves
            // behind.
            connectDevice();
        }
    }

    /**
     * Opens the session and the AV channel. It sets status to connecting, takes a new sid, arms
     * the 30 s timeout message and starts the worker, then polls every 500 ms. On success it opens
     * the AV channel with account and password and requests media info. It returns 1 when online,
     * the negative connect or avClientStart2 code on failure, and -1 on timeout or when not
     * running. For example, if the worker gets 0 after 1.2 s, the loop test sees it on the poll
     * after 1.5 s and avClientStart2 follows.
     */
    public int connectDevice() {
        int result = -1;
        if (isRunning) {
            status = STATUS_CONNECTING;
            updateStatus(status);
            // Each attempt uses a new session id; the failure paths and closeClient close the old
            // one.
            sid = IOTCAPIs.IOTC_Get_SessionID();
            conResult = -1;
            Thread conThread = null;

            isConnectTimeout = false;
            // Removing any pending message first means a timeout left over from an earlier attempt
            // cannot cut this one short.
            handler.removeMessages(CONNECT_BY_UID_PARALLEL_TIMEOUT);
            handler.sendEmptyMessageDelayed(CONNECT_BY_UID_PARALLEL_TIMEOUT, conTimeoutMs);
            // Any value other than -1 ends the wait, so a positive connect result counts as
            // success, the same as 0.
            while (conResult == -1) {
                if (conThread == null) {
                    conThread = new Thread(conRunnable);
                    conThread.start();
                }
                // This branch only runs when the worker finishes between the loop test and this
                // check; otherwise the loop test itself ends the wait.
                if (conResult == 0) {
                    handler.removeMessages(CONNECT_BY_UID_PARALLEL_TIMEOUT);
                    break;
                } else {
                    // A negative code other than the pending value means the worker failed and has
                    // already closed the session and reported offline.
                    if (conResult < 0 && conResult != -1) {
                        handler.removeMessages(CONNECT_BY_UID_PARALLEL_TIMEOUT);
                        return conResult;
                    } else {
                        // Timeout: the handler set the flag. A new timeout message is queued, the
                        // worker is interrupted, and the session is closed with status offline.
                        // The queued message is removed by the next connectDevice call before it
                        // arms its own.
                        if (isConnectTimeout) {
                            isConnectTimeout = false;
                            handler.sendEmptyMessageDelayed(CONNECT_BY_UID_PARALLEL_TIMEOUT, conTimeoutMs);
                            conThread.interrupt();
                            conResult = -1;
                            IOTCAPIs.IOTC_Session_Close(sid);
                            status = STATUS_OFFLINE;
                            updateStatus(status);
                            return conResult;
                        }
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Covers a failure code stored after the in-loop checks but before the loop test ended
            // the wait.
            if (conResult < 0) {
                return conResult;
            }
            // srvType receives the service type from avClientStart2, IOTC channel 0 is used, and
            // bResend goes in as 1 to ask for resend support.
            int[] srvType = new int[1];
            int[] bResend = new int[]{1};
            avIndex = AVAPIs.avClientStart2(sid, account, password, timeoutMs, srvType, 0, bResend);
            if (avIndex < 0) {
                result = avIndex;
                // Wrong credentials map to STATUS_PWD_ERRO and any other error to offline; the run
                // loop retries both after reConTimeMs.
                if (avIndex == AVAPIs.AV_ER_WRONG_VIEWACCorPWD) {    //密码错误
                    status = STATUS_PWD_ERRO;
                    updateStatus(status);
                } else {
                    status = STATUS_OFFLINE;
                    updateStatus(status);
                }
                // Releases the session and any RDT channel before reporting the error, so the next
                // attempt starts from a closed session.
                closeClient();
                return result;
            } else {
                status = STATUS_ONLINE;
                updateStatus(status);
                // Storage figures are requested at once; the reply fills totalStorage, freeStorage
                // and fileCount later in getSetResponse.
                getMediaInfo();
                return 1;
            }
        } else {
            System.out.println(TAG + "connectDevice isRunning false");
            return result;
        }

    }

    /**
     * Zeroes the media figures so listeners reading the public fields see no stale values while
     * the device is offline.
     */
    private void initMediaInfo() {
        totalStorage = 0;
        freeStorage = 0;
        fileCount = 0;
    }

    public boolean isRec() {
        return isRec;
    }

    /**
     * The listener is called on whichever thread changed the state: the client thread, the connect
     * worker or an outside caller of connectDevice. Listeners that touch the UI must switch
     * threads themselves.
     */
    private void updateStatus(int status) {
        if (devStatusChangeListener != null) {
            devStatusChangeListener.onDevStatusChange(status, uid);
        }
    }


    /**
     * Receives one IO-control message, waiting up to respTimeoutMs. A positive ret is the payload
     * length and ioType[0] the message type. Each case passes the raw payload to javaToCPwd, which
     * fills the byte and int arrays and returns a value whose meaning depends on the type, then
     * forwards the decoded values to a listener. A non-positive ret is an error: a plain timeout
     * is ignored, and anything else closes the session and marks it offline so run reconnects.
     */
    private void getSetResponse() {
        if (isRunning) {
            byte[] data = new byte[1024];
            int[] ioType = new int[1];
            Arrays.fill(data, (byte) 0);
            int ret = AVAPIs.avRecvIOCtrl(avIndex, ioType, data, 1024, respTimeoutMs);
            // The type is copied out here, so later cases that pass ioType as scratch space to
            // javaToCPwd do not change which branch was chosen.
            int type = ioType[0];
            if (ret > 0) {
                switch (type) {
                    case AVAPIs.AV_ER_DATA_NOREADY:
                        break;
                    // The record-setting reply is only logged; no listener is told.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SETRECORD_RESP: {
                        int recRet = DataJavaToCpp.javaToCPwd(type, new byte[4], data, new int[1], ret);
                        System.out.println(TAG + ">>>SET REC RESP RET=" + recRet);
                        break;
                    }
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GETRECORD_RESP: {
                        // Both slots start at -1, so a slot the native call leaves alone reads -1;
                        // the record type comes from index 1.
                        int[] gRData = new int[2];
                        gRData[0] = -1;
                        gRData[1] = -1;
                        byte[] rData = new byte[4];
                        DataJavaToCpp.javaToCPwd(type, rData, data, gRData, ret);
                        int recType = gRData[1];
                        System.out.println(TAG + ">>>GET REC RESP recType=" + recType);
                        break;
                    }
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_LISTFILE_RESP: {
                        // The native call returns the file count, puts names into fnBuf in 32-byte
                        // slots and sizes into fsBuf. For example, with fileNum 3 the names sit at
                        // bytes 0-31, 32-63 and 64-95, and the sizes at fsBuf[0..2]. The 1024-byte
                        // buffer holds 32 such slots.
                        byte[] fnBuf = new byte[1024];
                        int[] fsBuf = new int[100];
                        int fileNum = DataJavaToCpp.javaToCPwd(type, fnBuf, data, fsBuf, ret);
                        List<FileInfo> fileInfos = new ArrayList<>();
                        System.out.println(TAG + "file number=" + fileNum);
                        for (int i = 0; i < fileNum; i++) {
                            byte[] fileName = Arrays.copyOfRange(fnBuf, i * 32, i * 32 + 32);
                            int fileSize = fsBuf[i];
                            FileInfo fileInfo = new FileInfo(new String(fileName), fileSize, uid);
                            System.out.println(TAG + "fileName=" + new String(fileName) + ">>>fileSize" + fileSize);
                            fileInfos.add(fileInfo);
                        }
                        // The full list is delivered in one callback after all entries are
                        // decoded; with a count of 0 the listener receives an empty list.
                        if (fileListener != null) {
                            fileListener.onGetFileList(fileInfos);
                        }
                        break;
                    }
                    // For the set reply, the native return value itself is passed as the result.
                    // The get reply below passes the sensitivity from outDepth[0] instead, so the
                    // listener must check type to read the value correctly.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP: {
                        byte[] out = new byte[4];
                        int result = DataJavaToCpp.javaToCPwd(type, out, data, new int[1], ret);
                        if (listener != null) {
                            listener.onGetMotionTriggerResp(type, result);
                        }
                        break;
                    }
                    // The native return value here is the channel, which is only logged; the
                    // sensitivity is what reaches the listener.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP: {
                        int[] outDepth = new int[1];
                        byte[] out = new byte[1];
                        int channel = DataJavaToCpp.javaToCPwd(type, out, data, outDepth, ret);
                        int sensitivity = outDepth[0];
                        System.out.println(TAG + "channel=" + channel + ">>>sensitivity=" + sensitivity);
                        if (listener != null) {
                            listener.onGetMotionTriggerResp(type, sensitivity);
                        }
                        break;
                    }
                    // infoBuf holds the model in bytes 0-15, the manufacturer in 16-31 and four
                    // version bytes in 32-35, and intRet holds the total and free storage. A
                    // negative return skips the callback entirely.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_DEVINFO_RESP: {
                        int[] intRet = new int[2];
                        byte[] infoBuf = new byte[44];

                        int channelInfo = DataJavaToCpp.javaToCPwd(type, infoBuf, data, intRet, ret);
                        if (channelInfo >= 0) {
                            byte[] str = Arrays.copyOfRange(infoBuf, 0, 16);
                            byte[] manufacturer = Arrays.copyOfRange(infoBuf, 16, 32);
                            byte[] version = Arrays.copyOfRange(infoBuf, 32, 36);
                            int device_total = intRet[0];
                            int device_free = intRet[1];

                            // The version bytes are read in reverse order: bytes {4,3,2,1} give
                            // v1.2.3.4. Bytes are signed, so a value above 127 would print as
                            // negative.
                            String version_str = "v" + version[3] + "." + version[2] + "." + version[1] + "." + version[0];

                            System.out.println(TAG + ">>DEVINFO_RESP>>model" + new String(str)
                                    + "\n>>manufacturer=" + new String(manufacturer)
                                    + "\n>>version=v" + version[3] + "." + version[2] + "." + version[1] + "." + version[0] +
                                    "\n>>total=" + device_total
                                    + "\n>>free=" + device_free
                                    + "\n>>channel=" + channelInfo);

                            if (devInfoListener != null) {
                                devInfoListener.onGetDevInfo(new AboutDevInfo(
                                        new String(str),
                                        version_str,
                                        new String(manufacturer),
                                        device_total,
                                        device_free
                                ));
                            }
                        }
                        break;
                    }
                    // The native result is forwarded as the password change outcome; ioType is
                    // reused as the int buffer, which is harmless because type was copied out
                    // earlier.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SETPASSWORD_RESP: {
                        byte[] out = new byte[4];
                        System.out.println(TAG + " pwd resp >>>>>length=" + ret);
                        int result = DataJavaToCpp.javaToCPwd(type, out, data, ioType, ret);
                        System.out.println(TAG + ">>>>result=" + result);
                        if (listener != null) {
                            listener.onSetPwdResponse(result);
                        }
                        break;
                    }
                    // Each access point takes 36 bytes in outBuf: a 32-byte SSID, then mode,
                    // encryption, signal and status bytes. For example, entry 2 has its SSID at
                    // 72-103, mode at 104, encryption at 105, signal at 106 and status at 107. The
                    // 1024-byte buffer holds 28 whole entries.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP: {
                        byte[] outBuf = new byte[1024];
                        int number = DataJavaToCpp.javaToCPwd(type, outBuf, data, new int[1], ret);
                        List<WiFiInfo> list = new ArrayList<>();
                        for (int j = 0 ; j < number ; j ++){
                            byte[] ssid = Arrays.copyOfRange(outBuf,j * 36,j * 36 + 32);
                            for (int m = 0 ; m < 32;m ++){
                                System.out.print(">" + ssid[m]);
                            }
                            System.out.println("---------------------------------------------------");
                            byte mode = outBuf[j * 36 + 32];
                            byte enc = outBuf[j * 36 + 32 + 1];
                            byte signal = outBuf[j * 36 + 32 + 1 + 1];
                            // This local byte shadows the connection status field inside this
                            // block; the field is not touched here.
                            byte status = outBuf[j * 36 + 32 + 1 + 1 + 1];
                            System.out.println(TAG +"SSID=" + new String(ssid)
                                    + "\n>>mode=" + mode + "\n>>encType=" + enc
                                    + "\n>>signal=" + signal + "\n>>status=" + status);
                            WiFiInfo wf = new WiFiInfo(new String(ssid),mode,enc,signal,status);
                            list.add(wf);
                        }
                        if (wiFiListListener != null) {
                            wiFiListListener.onGetWiFiList(list);
                        }
                        break;
                    }
                    // The native result is forwarded unchanged to the Wi-Fi join listener.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SETWIFI_RESP: {
                        int swRet = DataJavaToCpp.javaToCPwd(type, new byte[1], data, new int[1], ret);
                        if (getSetWiFiRespListener != null) {
                            getSetWiFiRespListener.OnGetSetWiFiResp(swRet);
                        }
                        System.out.println(TAG + "SET WIFI RESP RESULT=" + swRet);
                        break;
                    }
                    // The set result is read from outSetEnv[0] rather than from the return value
                    // of javaToCPwd.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP: {
                        byte[] outSetEnv = new byte[4];
                        DataJavaToCpp.javaToCPwd(type, outSetEnv, data, ioType, ret);
                        int retSetEnv = outSetEnv[0];
                        System.out.println(TAG + ">>>>>outSetEnv[0]=" + outSetEnv[0]);
                        if (listener != null) {
                            listener.onGetEnvResponse(type, retSetEnv);
                        }
                        break;
                    }
                    // The current mode arrives in out[0]; the same onGetEnvResponse callback
                    // serves both get and set, told apart by type.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP: {
                        byte[] out = new byte[1];
                        DataJavaToCpp.javaToCPwd(type, out, data, ioType, ret);
                        int mode = out[0];
                        System.out.println(TAG + ">>>>>mode=" + mode);
                        if (listener != null) {
                            listener.onGetEnvResponse(type, mode);
                        }
                        break;
                    }
                    // Both slots start at -1 so an unfilled reply shows as -1; the set and get
                    // video mode replies are only logged.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SET_VIDEOMODE_RESP: {
                        int[] vmChannel = new int[1];
                        vmChannel[0] = -1;
                        byte[] vmRet = new byte[4];
                        vmRet[0] = -1;
                        DataJavaToCpp.javaToCPwd(type, vmRet, data, vmChannel, ret);
                        System.out.println(TAG + "SET VIDEO MODE RESP RET=" + vmRet[0]);
                        break;
                    }
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP: {
                        int[] gVmChan = new int[1];
                        gVmChan[0] = -1;
                        byte[] gVmMode = new byte[4];
                        gVmMode[0] = -1;
                        DataJavaToCpp.javaToCPwd(type, gVmMode, data, gVmChan, ret);
                        System.out.println(TAG + "SET VIDEO MODE RESP RET=" + gVmMode[0]);
                        break;
                    }
                    // The native return value is forwarded as the format outcome.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP: {
                        byte[] out = new byte[3];
                        int[] iIn = new int[1];
                        int result = DataJavaToCpp.javaToCPwd(type, out, data, iIn, ret);

                        if (listener != null) {
                            listener.onFormatSDResp(result);
                        }
                        break;
                    }
                    // intOut[0] is the time zone support flag and intOut[1] the GMT difference;
                    // the name comes from the 256-byte buffer. The set reply below goes to the
                    // same callback, told apart by type.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP: {
                        int[] intOut = new int[2];
                        byte[] letter = new byte[256];
                        int length = DataJavaToCpp.javaToCPwd(type, letter, data, intOut, ret);
                        System.out.println(TAG + "length=" + length
                                + ">>nIsSupportTimeZone=" + intOut[0]
                                + ">>nGMTDiff=" + intOut[1]
                                + ">>timeZone=" + new String(letter));

                        if (liveStatusListener != null) {
                            liveStatusListener.onGetTimeZone(type, new TimeZoneInfo(intOut[0], intOut[1], new String(letter)));
                        }
                        break;
                    }
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP: {
                        int[] setIntOut = new int[2];
                        byte[] letter_set = new byte[256];
                        int retSet = DataJavaToCpp.javaToCPwd(type, letter_set, data, setIntOut, ret);
                        System.out.println(TAG + "length=" + retSet
                                + ">>nIsSupportTimeZone=" + setIntOut[0]
                                + ">>nGMTDiff=" + setIntOut[1]
                                + ">>timeZone=" + new String(letter_set));

                        if (liveStatusListener != null) {
                            liveStatusListener.onGetTimeZone(type, new TimeZoneInfo(setIntOut[0], setIntOut[1], new String(letter_set)));
                        }
                        break;
                    }
                    // The snapshot reply is only logged; pData[0] is read as the channel.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SETPHOTO_RESP: {
                        int[] pData = new int[2];
                        int pRet = DataJavaToCpp.javaToCPwd(type, new byte[4], data, pData, ret);
                        int pChannel = pData[0];
                        System.out.println(TAG + "SET PHOTO RESP RET=" + pRet + ">>>channel=" + pChannel);
                        break;
                    }
                    // The listener receives the native count together with the raw 12-int buffer,
                    // to read as it needs.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GET_LISTTIMING_RESP: {
                        byte[] out = new byte[4];
                        int[] outDepth = new int[12];
                        int count = DataJavaToCpp.javaToCPwd(type, out, data, outDepth, ret);
                        if (listener != null) {
                            listener.onGetTimingResp(type, count, outDepth);
                        }
                        System.out.println(TAG + ">>>GET TIMING len=" + count);
                        break;
                    }
                    // The set timing reply reuses onGetTimingResp with a null array; the native
                    // result takes the count position.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SET_LISTTIMING_RESP: {
                        byte[] out = new byte[4];
                        int[] outDepth = new int[1];
                        int result = DataJavaToCpp.javaToCPwd(type, out, data, outDepth, ret);
                        if (listener != null) {
                            listener.onGetTimingResp(type, result, null);
                        }
                        System.out.println(TAG + ">>>SET TIMING RESULT=" + result);
                        break;
                    }
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SETAUDIODETECT_RESP: {
                        int[] outDepth = new int[1];
                        byte[] out = new byte[4];
                        int result = DataJavaToCpp.javaToCPwd(type, out, data, outDepth, ret);
                        if (listener != null) {
                            listener.onGetVoiceTriggerResp(type, result);
                        }
                        break;
                    }
                    // The native return value here is the channel, which is only logged; the
                    // detection value from outDepth[0] is what the listener receives.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GETAUDIODETECT_RESP: {
                        int[] outDepth = new int[1];
                        byte[] out = new byte[1];
                        int channel = DataJavaToCpp.javaToCPwd(type, out, data, outDepth, ret);
                        int result = outDepth[0];
                        System.out.println(TAG + "channel=" + channel + ">>>sensitivity=" + result);
                        if (listener != null) {
                            listener.onGetVoiceTriggerResp(type, result);
                        }
                        break;
                    }
                    // The system time reply is only logged.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SET_SYSTEMTIME_RESP: {
                        int[] iOut = new int[1];
                        byte[] out = new byte[4];
                        int result = DataJavaToCpp.javaToCPwd(type, out, data, iOut, ret);
                        System.out.println(TAG + "SET_SYSTEM_TIME_RESP>> RET=" + result);
                        break;
                    }
                    // outAP follows the layout setAPStatus writes: SSID in 0-31, password in
                    // 32-63, then single bytes for mode (64), encryption (65), channel (66),
                    // broadcast (67), hardware mode (68) and status (69).
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GETWIFIAP_RESP: {
                        byte[] outAP = new byte[71];
                        int[] iAP = new int[1];
                        int resultAP = DataJavaToCpp.javaToCPwd(type, outAP, data, iAP, ret);
                        byte[] ssid = Arrays.copyOfRange(outAP,0,32);
                        byte[] pwd = Arrays.copyOfRange(outAP,32,64);
                        byte apMode = outAP[32 + 32];
                        byte encType = outAP[1 + 32 + 32];
                        byte channel = outAP[1 + 32 + 32 + 1];
                        byte broadcast = outAP[1 + 32 + 32 + 1 + 1];
                        byte hwMode = outAP[1 + 32 + 32 + 1 + 1 + 1];
                        byte status = outAP[1 + 32 + 32 + 1 + 1 + 1 + 1];

                        // The SSID ends at its first zero byte; a zero at index 0 leaves sSSID
                        // empty.
                        int len = 0;
                        for (int i = 0;i < ssid.length;i ++){
                            if (ssid[i] == 0){
                                len = i;
                                break;
                            }
                        }
                        String sSSID = "";
                        if (len > 0) {
                            sSSID = new String(Arrays.copyOfRange(ssid,0,len));
                        }
                        System.out.println(TAG +"SSID=" + sSSID + ">>len=" + sSSID.length());
                        APModeInfo apModeInfo = new APModeInfo(sSSID,new String(pwd),apMode,encType,channel,broadcast,hwMode,status);
                        if (camSettingListener != null) {
                            camSettingListener.onAPModeResp(type,resultAP,apModeInfo);
                        }
                        System.out.println(TAG + ">>GET_WIFI_AP_RESP>>ssid=" + sSSID
                                + "\n>>pwd=" +new String(pwd)
                                + "\n>>apMode=" + apMode
                                + "\n>>encType=" + encType
                                + "\n>>apChannel=" + channel
                                + "\n>>broadcast=" + broadcast
                                + "\n>>hwMode=" + hwMode
                                + "\n>>status=" + status);
                        break;
                    }
                    // The set reply reuses onAPModeResp with null info; only the result matters.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SETWIFIAP_RESP: {
                        int[] op = new int[1];
                        byte[] out = new byte[4];
                        int result = DataJavaToCpp.javaToCPwd(type,out,data,op,ret);
                        if (camSettingListener != null) {
                            camSettingListener.onAPModeResp(type,result,null);
                        }
                        System.out.println(TAG + "result>>>"+ result);
                        break;
                    }
                    // A non-negative count updates fileCount and the two storage figures; a
                    // negative one keeps the earlier values. The listener gets only the uid and is
                    // expected to read the public fields.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_MEDIAINFO_RESP: {
                        byte[] out = new byte[8];
                        int[] iOut = new int[2];
                        int count = DataJavaToCpp.javaToCPwd(type,out,data,iOut,ret);
                        if (count >= 0) {
                            fileCount = count;
                            totalStorage = iOut[0];
                            freeStorage = iOut[1];
                        }
                        if (mediaInfoListener != null) {
                            mediaInfoListener.onGetMediaInfo(uid);
                        }
                        System.out.println(TAG + "media number="+ count + ">>total=" + iOut[0] + ">>Free=" + iOut[1]);
                        break;
                    }
                    // Microphone get and set replies both go to onMICResp with the native result,
                    // told apart by type; the LED and IR LED cases below follow the same pattern.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GET_MIC_RESP: {
                        int[] iOut = new int[1];
                        byte[] out = new byte[4];
                        int result = DataJavaToCpp.javaToCPwd(type,out,data,iOut,ret);
                        if (camSettingListener != null) {
                            camSettingListener.onMICResp(type,result);
                        }
                        System.out.println(TAG + "result>>>"+result);
                        break;
                    }
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SET_MIC_RESP: {
                        int[] iOut = new int[1];
                        byte[] out = new byte[4];
                        int result = DataJavaToCpp.javaToCPwd(type,out,data,iOut,ret);
                        if (camSettingListener != null) {
                            camSettingListener.onMICResp(type,result);
                        }
                        System.out.println(TAG + "result>>>"+result);
                        break;
                    }
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GET_LED_RESP: {
                        int[] iOut = new int[1];
                        byte[] out = new byte[4];
                        int result = DataJavaToCpp.javaToCPwd(type,out,data,iOut,ret);
                        if (camSettingListener != null) {
                            camSettingListener.onLEDResp(type,result);
                        }
                        System.out.println(TAG + "result>>>"+result);
                        break;
                    }
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SET_LED_RESP: {
                        int[] iOut = new int[1];
                        byte[] out = new byte[4];
                        int result = DataJavaToCpp.javaToCPwd(type,out,data,iOut,ret);
                        if (camSettingListener != null) {
                            camSettingListener.onLEDResp(type,result);
                        }
                        System.out.println(TAG + "result>>>"+result);
                        break;
                    }
                    // The six state values come back in a fixed order in iOutLive: SD card,
                    // recording, LED, video mode, battery and temperature.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GET_DEVICESTATE_RESP: {
                        byte[] outB = new byte[4];
                        int[] iOutLive = new int[6];
                        int dataNum = DataJavaToCpp.javaToCPwd(type,outB,data,iOutLive,ret);
                        int sdState = iOutLive[0];
                        int recordState = iOutLive[1];
                        int ledState = iOutLive[2];
                        int videoMode = iOutLive[3];
                        int battery = iOutLive[4];
                        int temperature = iOutLive[5];
                        DevStatusInfo devStatus = new DevStatusInfo(sdState,recordState,
                                ledState,videoMode,battery,temperature);
                        if (liveStatusListener != null) {
                            liveStatusListener.onGetLiveStatus(dataNum,devStatus);
                        }

                        System.out.println(TAG + "dataNum=" + dataNum
                                + ">>sdStatus=" + sdState
                                + ">>recStatus=" + recordState
                                + ">>ledStatus=" + ledState
                                + ">>videoMode=" + videoMode
                                + ">>battery=" + battery
                                + ">>temperature=" + temperature);
                        break;
                    }
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GET_IRLED_RESP: {
                        int[] iOut = new int[1];
                        byte[] out = new byte[4];
                        int result = DataJavaToCpp.javaToCPwd(type,out,data,iOut,ret);
                        if (camSettingListener != null) {
                            camSettingListener.onIRLEDResp(type,result);
                        }
                        System.out.println(TAG + "result>>>"+result);
                        break;
                    }
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SET_IRLED_RESP: {
                        int[] iOut = new int[1];
                        byte[] out = new byte[4];
                        int result = DataJavaToCpp.javaToCPwd(type,out,data,iOut,ret);
                        if (camSettingListener != null) {
                            camSettingListener.onIRLEDResp(type,result);
                        }
                        System.out.println(TAG + "result>>>"+result);
                        break;
                    }
                    // The native result is passed to the reboot listener.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_REBOOTAP_RESP: {
                        int[] iOut = new int[1];
                        byte[] out = new byte[4];
                        int result = DataJavaToCpp.javaToCPwd(type,out,data,iOut,ret);
                        if (rebootApListener != null) {
                            rebootApListener.onRebootAp(result);
                        }
                        System.out.println(TAG + "REBOOTAP_RESP >>RET="+result);
                        break;
                    }
                    // The start download, stop download and delete replies each forward the native
                    // result to their own method on the download listener.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_START_DOWNLOAD_RESP: {
                        int[] iInRet = new int[1];
                        byte[] stdBuf = new byte[4];
                        int stdRet = DataJavaToCpp.javaToCPwd(type, stdBuf, data, iInRet, ret);
                        System.out.println(TAG + "IOTYPE_USER_IPCAM_START_DOWNLOAD_RESP  >>" + stdRet);
                        if (downloadDeleteListener != null) {
                            downloadDeleteListener.onStartDownResp(stdRet);
                        }
                        break;
                    }
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_STOP_DOWNLOAD_RESP: {
                        int[] iInRet = new int[1];
                        byte[] spdBuf = new byte[4];
                        int spdRet = DataJavaToCpp.javaToCPwd(type, spdBuf, data, iInRet, ret);
                        System.out.println(TAG + "IOTYPE_USER_IPCAM_STOP_DOWNLOAD_RESP  >>" + spdRet);
                        if (downloadDeleteListener != null) {
                            downloadDeleteListener.onStopDownResp(spdRet);
                        }
                        break;
                    }
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_DELETE_FILE_RESP: {
                        int[] iInRet = new int[1];
                        byte[] dBuf = new byte[4];
                        int dRet = DataJavaToCpp.javaToCPwd(type, dBuf, data, iInRet, ret);
                        if (downloadDeleteListener != null) {
                            downloadDeleteListener.onDeleteFileResp(dRet);
                        }
                        break;
                    }
                    // The result comes from outA[0], which starts at -1 in case the native call
                    // leaves it unset; width and height are passed as 0 for the set reply.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SET_AZONE_RESP: {
                        int[] inA = new int[1];
                        byte[] outA = new byte[1];
                        outA[0] = -1;
                        DataJavaToCpp.javaToCPwd(type, outA, data, inA, ret);
                        if (listener != null) {
                            listener.onGetAzoneResponse(type,outA[0],0,0);
                        }
                        Log.d(TAG, "getSetResponse: setAzone>>result==" + outA[0]);
                        break;
                    }
                    // Width and height are read from positions 4 and 5 of the 20-int buffer, the
                    // same positions setResolution writes them to in its request.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GET_AZONE_RESP: {
                        int[] iOut = new int[20];
                        int result = DataJavaToCpp.javaToCPwd(type, new byte[1], data, iOut, ret);
                        int width = iOut[4];
                        int height = iOut[5];
                        if (listener != null) {
                            listener.onGetAzoneResponse(type,result,width,height);
                        }
                        System.out.println(TAG + ">>>>r=" + result + ">>>width=" + width + ">>height=" + height);
                        break;
                    }
                    // The mark comes back in a 32-byte buffer and is trimmed of padding; the
                    // callback fires only when the returned length is positive.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GET_WATERMARK_RESP: {
                        byte[] waterMark = new byte[32];
                        int[] iInRet = new int[1];
                        int length = DataJavaToCpp.javaToCPwd(type, waterMark, data, iInRet, ret);
                        if (length > 0) {
                            if (camSettingListener != null) {
                                camSettingListener.onWaterMarkResp(type, new String(waterMark).trim(),length);
                            }
                            System.out.println(TAG + "IOTYPE_USER_IPCAM_GET_WATERMARK_RESP >>waterMark=" + new String(waterMark).trim());
                        } else {
                            System.out.println(TAG + "IOTYPE_USER_IPCAM_GET_WATERMARK_RESP>>error");
                        }
                        break;
                    }
                    // The set reply passes a null string and puts the native result where the get
                    // reply passes the length.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SET_WATERMARK_RESP: {
                        byte[] out = new byte[4];
                        int[] iInRet = new int[1];
                        int result = DataJavaToCpp.javaToCPwd(type, out, data, iInRet, ret);
                        if (camSettingListener != null) {
                            camSettingListener.onWaterMarkResp(type,null,result);
                        }
                        System.out.println(TAG + "IOTYPE_USER_IPCAM_SET_WATERMARK_RESP >>RET=" + result);
                        break;
                    }
                    // Loop status get and set replies both go to onLoopStatusResp, told apart by
                    // type.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_GET_LOOPBACK_RESP: {
                        byte[] out = new byte[4];
                        int[] iInRet = new int[1];
                        int result = DataJavaToCpp.javaToCPwd(type, out, data, iInRet, ret);
                        if (camSettingListener != null) {
                            camSettingListener.onLoopStatusResp(type,result);
                        }
                        System.out.println(TAG + "IOTYPE_USER_IPCAM_GET_LOOPBACK_RESP >>RET=" + result);
                        break;
                    }
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_SET_LOOPBACK_RESP: {
                        byte[] out = new byte[4];
                        int[] iInRet = new int[1];
                        int result = DataJavaToCpp.javaToCPwd(type, out, data, iInRet, ret);
                        if (camSettingListener != null) {
                            camSettingListener.onLoopStatusResp(type,result);
                        }
                        System.out.println(TAG + "IOTYPE_USER_IPCAM_SET_LOOPBACK_RESP >>RET=" + result);
                        break;
                    }
                    // The one case started by the device rather than answering a request. rMsg
                    // holds the sender UID in bytes 0-31 and the text in 32-159, and the seven
                    // ints make up the timestamp. The listener is told whenever a positive result
                    // arrives; the app-wide broadcast is sent only while no live stream is
                    // playing.
                    case DataJavaToCpp.IOTYPE_USER_IPCAM_PUSH_MESSAGE_REQ: {
                        byte[] rMsg = new byte[200];
                        int[] iIMsg = new int[7];
                        System.out.println(TAG + "IOTYPE_USER_IPCAM_PUSH_MESSAGE_REQ >>LEN=" + ret);
                        int result = DataJavaToCpp.javaToCPwd(type, rMsg, data, iIMsg, ret);
                        if (result > 0) {
                            byte[] bUid = Arrays.copyOfRange(rMsg, 0, 32);
                            byte[] bMsg = Arrays.copyOfRange(rMsg, 32, 160);
                            STimeDay cTime = new STimeDay(
                                    iIMsg[0],
                                    iIMsg[1],
                                    iIMsg[2],
                                    iIMsg[3],
                                    iIMsg[4],
                                    iIMsg[5],
                                    iIMsg[6]
                            );
                            PushMessageInfo msgInfo = new PushMessageInfo(
                                    new String(bUid).trim(),
                                    cTime,
                                    new String(bMsg)
                            );
                            System.out.println(TAG + "uid="
                                    + new String(bUid)
                                    + ">>time=" + cTime.getHour() + ":" + cTime.getMinute()
                                    + ">>msg=" + new String(bMsg));
                            if (onGetPushMessageListener != null) {
                                onGetPushMessageListener.onGetPushMessage(msgInfo);
                            }
                            Intent intent = new Intent(INTENT_PUSH_MESSAGE_ACTION);
                            // putExtra accepts the object here only because PushMessageInfo is
                            // Serializable or Parcelable, so that type must stay so.
                            intent.putExtra(EXTRA_PUSH_MESSAGE, msgInfo);
                            if (!isRec) {
                                App.getInstance().sendBroadcast(intent);
                            }
                        }
                        break;
                    }
                    // Types with no case are only logged; nothing is forwarded.
                    default:
                        System.out.println(TAG+">>>TYPE="+type+">>>UID="+uid);
                        break;
                }

            } else {
                // Error codes from avRecvIOCtrl: any code other than a plain timeout drops the
                // connection.
                switch (ret) {
                    case AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE:
                        closeClient();
                        status = STATUS_OFFLINE;
                        updateStatus(status);
                        System.out.println(TAG + "getSetResponse>>>>ret=" + ret + ">>>UID=" + uid);
                        break;
                    case AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT:
                        System.out.println(TAG + "getSetResponse>>>>ret=" + ret + ">>>UID=" + uid);
                        closeClient();
                        status = STATUS_OFFLINE;
                        updateStatus(status);
                        break;
                    // The usual result when nothing arrived within respTimeoutMs; the next run
                    // pass simply reads again.
                    case AVAPIs.AV_ER_TIMEOUT:
                        break;
                    // Any other error code is also treated as a lost link.
                    default:
                        System.out.println();
                        closeClient();
                        status = STATUS_OFFLINE;
                        updateStatus(status);
                        System.out.println(TAG + "getSetResponse>>>>ret=" + ret + ">>>UID=" + uid);
                        break;
                }
            }


        }
    }

    /**
     * Returns null when IOTC_Session_Check reports a non-zero result, so callers must null-check;
     * it reads the sid from the latest connect.
     */
    public St_SInfo getSInfo() {
        St_SInfo sinfo = new St_SInfo();
        int result = IOTCAPIs.IOTC_Session_Check(sid, sinfo);
        System.out.println(TAG + "Session check result=" + result);
        if (result != 0) {
            sinfo = null;
        }
        return sinfo;
    }

    /**
     * isRunning is cleared first so the run loop, connectDevice and the request guards stop. The
     * thread ends only after its current blocking call returns, up to respTimeoutMs or reConTimeMs
     * later. The thread is not joined, and the libraries are not deinitialized.
     */
    public void deInitClient() {
        this.isRunning = false;
        closeClient();
        AVAPIs.avClientStop(avIndex);
        System.out.println(TAG + "deInitClient OVER");


    }

    /**
     * Tears down in this order: stop any pending connect on the sid, close the session, stop the
     * AV channel, then destroy the RDT channel. closeRDT2 is used so no download callbacks fire
     * during a disconnect.
     */
    private void closeClient() {
        IOTCAPIs.IOTC_Connect_Stop_BySID(sid);
        IOTCAPIs.IOTC_Session_Close(sid);
        AVAPIs.avClientStop(avIndex);
        closeRDT2();
    }

    /**
     * False while a stop sequence is running; a second stopIpcamStream during that time returns
     * false without sending anything.
     */
    private boolean isStopVideoOver = true;


    public boolean isStopVideoOver() {
        return isStopVideoOver;
    }

    /**
     * Clears isRec first so both receiver threads leave their loops, flushes the AV buffers, then
     * sends video stop, audio stop and speaker stop in that order, halting at the first failure.
     * It returns true only when all three sends succeed; a failure code of -20021 also calls
     * avSendIOCtrlExit.
     */
    public boolean stopIpcamStream() {
        if (!isRunning) {
            System.out.println(TAG + "stopIpcamStream  -101");
            return false;
        }
        if (isStopVideoOver()) {
            isRec = false;
            isStopVideoOver = false;
            AVAPIs.avClientCleanAudioBuf(avIndex);
            AVAPIs.avClientCleanVideoBuf(avIndex);
            int ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_STOP, new byte[8], 8);
            if (ret < 0) {
                System.out.printf(TAG + "stop_ipcam_stream failed[%d]\n", ret);
                if (ret == -20021) {
                    AVAPIs.avSendIOCtrlExit(avIndex);
                }
                isStopVideoOver = true;
            } else {
                ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_AUDIOSTOP, new byte[8], 8);
                if (ret < 0) {
                    System.out.printf(TAG + "stop_ipcam_stream failed[%d]\n", ret);
                    if (ret == -20021) {
                        AVAPIs.avSendIOCtrlExit(avIndex);
                    }
                    isStopVideoOver = true;
                } else {
                    ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SPEAKERSTOP, new byte[8], 8);
                    if (ret < 0) {
                        System.out.printf(TAG + "stop_ipcam_stream failed[%d]\n", ret);
                        if (ret == -20021) {
                            AVAPIs.avSendIOCtrlExit(avIndex);
                        }
                        isStopVideoOver = true;
                    } else {
                        System.out.printf(TAG + " stopIpcamStream()--ok\n");
                        isRec = false;
                        isStopVideoOver = true;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Read by the audio thread on every frame: when false, received audio is discarded instead of
     * decoded.
     */
    private boolean isPlayAudio = true;
    /**
     * Passed to the video decoder with every frame; startIpcamStream sets it from its position
     * argument.
     */
    private int decodePosition = 0;

    /**
     * Returns -101 when not running and -1 when a stream is already on. Otherwise it sends
     * IO-control type 255 with a two-byte zero payload, then START and AUDIOSTART with eight zero
     * bytes each, returning the first negative send code. isRec is set before the threads start,
     * because their loops run only while it is true; a failed send leaves it false.
     */
    public int startIpcamStream(int position, boolean isPlayAudio) {
        if (!isRunning) {
            System.out.println(TAG + "startIpcamStream  -101");
            return -101;
        }
        if (!isRec) {
            this.isPlayAudio = isPlayAudio;
            decodePosition = position;
            int ret;
            byte[] ioBuf;
            ret = AVAPIs.avSendIOCtrl(avIndex, 255, new byte[2], 2);
            if (ret < 0) {
                System.out.printf(TAG + "start_ipcam_stream failed[%d]\n", ret);
                return ret;
            }

            //start a new stream
            ioBuf = new byte[8];
            ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_START, ioBuf, ioBuf.length);
            if (ret < 0) {
                System.out.printf(TAG + "start_ipcam_stream failed[%d]\n", ret);
                return ret;
            }
            //start a new audio stream
            ioBuf = new byte[8];
            ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_AUDIOSTART, ioBuf, ioBuf.length);
            if (ret < 0) {
                System.out.printf(TAG + "start_ipcam_stream failed[%d]\n", ret);
                return ret;
            }

            isRec = true;
            //start to receive video data
            Thread videoThread = new Thread(new VideoThread(avIndex, this), "Video Thread");
            //start to receive audio data
            Thread audioThread = new Thread(new AudioThread(avIndex, this), "Audio Thread");
            videoThread.start();
            audioThread.start();
            return 0;

        } else {
            return -1;
        }
    }

    /**
     * createTimeOutMs bounds RDT_Create, and readFileTimeOutMs bounds each chunk read in
     * downloadFile.
     */
    private int createTimeOutMs = 15000;
    private int readFileTimeOutMs = 15000;

    /**
     * Destroys the RDT channel and resets mRdtIndex. If a cancel was requested, onRequestRDTCancel
     * gets the destroy result; if not and the destroy succeeded, onDownloadError is raised. It
     * then marks the download over and clears the cancel flag.
     */
    public int closeRDT() {
        int ret2 = RDTAPIs.RDT_Destroy(mRdtIndex);
        System.out.println(TAG + "closeRDT() RDT_Destroy RET= " + ret2);
        mRdtIndex = -1;
        if (downloadDeleteListener != null && isCancelDown) {
            downloadDeleteListener.onRequestRDTCancel(ret2);
        }
        if (downloadDeleteListener != null && ret2 >= 0) {
            if (!isCancelDown) {
                downloadDeleteListener.onDownloadError();
            }
        }

        isDownloadOver = true;
        isCancelDown = false;

        return ret2;
    }

    /**
     * The same teardown as closeRDT but without listener callbacks; closeClient uses it.
     */
    public int closeRDT2() {
        int ret2 = RDTAPIs.RDT_Destroy(mRdtIndex);
        System.out.println(TAG + "closeRDT() RDT_Destroy RET= " + ret2 + ">>mRdtIndex=" + mRdtIndex);
        mRdtIndex = -1;
        isDownloadOver = true;
        isCancelDown = false;
        return ret2;
    }

    /**
     * -1 means no RDT channel is open; downloadFile reuses an open one instead of creating
     * another.
     */
    private int mRdtIndex = -1;
    public boolean isDownloadOver = true;

    /**
     * Runs on the caller's thread and blocks. It sends the file name, reads the size as decimal
     * text, sends the resume offset as decimal text, then reads chunks until the received total
     * equals the size. For example, for a 250000-byte file with a 100000-byte .cache, it sends
     * 100000, starts counting at 100000 and stops at 250000. It returns 0 on success, a negative
     * RDT code, or -1 for a bad size; on success the channel stays open for the next call.
     */
    public int downloadFile(String filePath, Context context, int chId) throws IOException {
        isDownloadOver = false;

        // The sid must belong to an open session; the channel number chId is supplied by the
        // caller.
        if (mRdtIndex < 0) {
            mRdtIndex = RDTAPIs.RDT_Create(sid, createTimeOutMs, chId);
        }

        if (mRdtIndex < 0) {
            System.out.println(TAG + "downloadFile() RDT_Create failed>>" + mRdtIndex);
            isDownloadOver = true;
            return mRdtIndex;
        } else {
            // The name is sent in the platform default encoding with no terminator; a failed write
            // closes the channel through closeRDT.
            int ret = RDTAPIs.RDT_Write(mRdtIndex, filePath.getBytes(), filePath.getBytes().length);
            if (ret < 0) {
                System.out.println(TAG + "downloadFile() RDT_Write fileName failed>>" + ret);
                closeRDT();
                return ret;
            } else {
                int ret2 = 0;
                byte[] buf = new byte[100];
                // The size reply gets its own 8 s wait, separate from readFileTimeOutMs.
                ret2 = RDTAPIs.RDT_Read(mRdtIndex, buf, buf.length, 8000);

                if (ret2 < 0) {
                    System.out.println(TAG + "downloadFile() RDT_Read fileSize failed>>" + ret2);
                    closeRDT();
                    return ret2;
                } else {
                    // trim drops the zero padding of the 100-byte buffer so parseLong sees only
                    // the digits; any other text closes the channel and returns -1.
                    String totalSizeStr = new String(buf).trim();
                    System.out.println(TAG + "downloadFile() totalSize(String)=" + totalSizeStr);
                    long fileSize;
                    try {
                        fileSize = Long.parseLong(totalSizeStr);
                    } catch (NumberFormatException e) {
                        closeRDT();
                        return -1;
                    }
                    // A zero or negative size returns -1 and leaves the channel open.
                    if (fileSize <= 0) {
                        isDownloadOver = true;
                        return -1;
                    } else {
                        long totalSize = fileSize;
                        long size = 0;
                        if (downloadDeleteListener != null) {
                            downloadDeleteListener.onDownloadRec(size, totalSize);
                        }

                        // Files land in external storage under the app name, then Album, then the
                        // device uid, so each device gets its own folder.
                        String normalDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                                + File.separator + context.getString(R.string.app_name)
                                + File.separator + "Album" + File.separator + uid + File.separator;
                        File normalFile = new File(normalDir);

                        if (!normalFile.exists()) {
                            normalFile.mkdirs();
                        }

                        // The .cache suffix marks a partial download; its current length becomes
                        // the resume offset.
                        File file = new File(normalDir + filePath.trim() + ".cache");
                        long fileOffset = 0;

                        if (file.exists()) {
                            fileOffset = file.length();
                        }

                        size += fileOffset;

                        // The offset is sent as decimal text, for example 100000 becomes the six
                        // bytes of that string.
                        byte[] fileOffsetBuf = String.valueOf(fileOffset).getBytes();

                        ret2 = RDTAPIs.RDT_Write(mRdtIndex, fileOffsetBuf, fileOffsetBuf.length);

                        if (ret2 < 0) {
                            closeRDT();
                            System.out.println(TAG + "RDT_Write fileOffset failed ret=" + ret2);
                            return ret2;
                        } else {
                            System.out.println(TAG + "downloadFile() fileSize=" + fileSize);

                            // Append mode makes resumed bytes follow the part already on disk.
                            FileOutputStream fos = new FileOutputStream(file, true);

                            do {
                                byte[] buf2 = new byte[100 * 1024];
                                int nMaxSize = 100 * 1024;
                                // The cap depends on the whole file size, not the bytes left: a
                                // 5000-byte file reads at most 5000 per call, and anything of
                                // 102400 bytes or more uses full-size chunks.
                                if (totalSize < nMaxSize) {
                                    nMaxSize = (int) totalSize;
                                }

                                ret2 = RDTAPIs.RDT_Read(mRdtIndex, buf2, nMaxSize, readFileTimeOutMs);

                                // A failed or timed-out read closes the stream and the channel;
                                // the .cache file stays, so a later call resumes from its length.
                                if (ret2 < 0) {
                                    System.out.println(TAG + " RDT_Read fileBuf RET= " + ret2);
                                    fos.flush();
                                    fos.close();
                                    closeRDT();
                                    return ret2;
                                }
                                try {
                                    fos.write(buf2, 0, ret2);
                                } catch (IOException e) {
                                    closeRDT();
                                    fos.close();
                                    throw e;
                                }
                                // Progress counts the resumed offset too, so the first report for
                                // a resumed file already starts above zero.
                                size = size + ret2;
                                if (downloadDeleteListener != null) {
                                    downloadDeleteListener.onDownloadRec(size, totalSize);
                                }
                            } while (size != totalSize);

                            // Any existing file with the final name is deleted before the .cache
                            // file is renamed onto it.
                            File normalFile2 = new File(normalDir + filePath.trim());
                            if (normalFile2.exists()) {
                                normalFile2.delete();
                            }
                            file.renameTo(normalFile2);

                            fos.flush();
                            fos.close();
                            isDownloadOver = true;
                            return 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Set from outside through setCancelDown; closeRDT reads it to choose between the cancel and
     * error callbacks, then clears it.
     */
    private volatile boolean isCancelDown = false;

    public synchronized boolean isCancelDown() {
        Log.d(TAG, "isCancelDown: " + isCancelDown);
        return isCancelDown;
    }

    public void setCancelDown(boolean isCancelDown) {
        this.isCancelDown = isCancelDown;
    }

    /**
     * Shows the pattern every request method below follows: fill oBuf through javaToCPwd, whose
     * return value is the encoded length, then send exactly that many bytes. The old password is
     * copied into a zeroed 200-byte buffer and the new one goes in as data. The return is the
     * avSendIOCtrl result, so success only means the request was sent; the outcome arrives later
     * as onSetPwdResponse.
     */
    public int changePwd(String oldP, String newP) {
        int ret = -1;
        byte[] oBuf = new byte[200];
        Arrays.fill(oBuf, (byte) 0);
        byte[] oldp = oldP.getBytes();
        System.arraycopy(oldp, 0, oBuf, 0, oldp.length);
        byte[] newPwd = newP.getBytes();
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, oBuf, newPwd, new int[1], 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SETPASSWORD_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The reply comes back through getSetResponse as onGetEnvResponse with the mode.
     */
    public int getEnvironment() {
        int ret = -1;
        byte[] data = new byte[1];
        byte[] oBuf = new byte[8];
        Arrays.fill(oBuf, (byte) 0);
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ, oBuf, data, new int[1], 0);
        Log.d(TAG, "getEnvironment: size=" + ret);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_REQ, oBuf, ret);
        return ret;
    }

    /**
     * Only the low byte of mode is sent, so values above 255 wrap: 257 is sent as 1.
     */
    public int setEnvironment(int mode) {
        int ret = -1;
        byte[] oBuf = new byte[8];
        Arrays.fill(oBuf, (byte) 0);
        byte[] data = new byte[]{(byte) mode};
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ, oBuf, data, new int[1], 0);
        Log.d(TAG, "setEnvironment: size=" + ret);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_REQ, oBuf, ret);
        return ret;
    }

    /**
     * Sends the input pair {1,1}; the reply reports width and height through onGetAzoneResponse.
     */
    public int getAzone() {
        int ret = -1;
        byte[] oBuf = new byte[20];
        int[] iIn = new int[]{1,1};
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GET_AZONE_REQ, oBuf, new byte[2], iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GET_AZONE_REQ, oBuf, ret);
        return ret;
    }

    /**
     * Builds a 20-int request: positions 0 and 1 set to 1, 2 and 3 set to 0, then width and height
     * in 4 and 5. Ultra clear sends 1280x720, HD 640x368 and smooth 320x240. Any other mode
     * returns -1 without sending. The request goes out as a SET_AZONE message, so the reply
     * reaches onGetAzoneResponse.
     */
    public int setResolution(int mode) {
        int ret = -1;
        byte[] oBuf = new byte[40];
        Arrays.fill(oBuf, (byte) 0);
        int[] resMode = new int[20];
        resMode[0] = 1;
        resMode[1] = 1;
        resMode[2] = 0;
        resMode[3] = 0;
        if (mode == RESOLUTION_MODE_ULTRA_CLEAR) {
            //超高清
            resMode[4] = 1280;
            resMode[5] = 720;
        } else if (mode == RESOLUTION_MODE_HD) {
            //高清
            resMode[4] = 640;
            resMode[5] = 368;
        } else if (mode == RESOLUTION_MODE_SMOOTH) {
            //流畅
            resMode[4] = 320;
            resMode[5] = 240;
        } else {
            Log.d(TAG, "setResolution: error");
            return -1;
        }
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SET_AZONE_REQ, oBuf, new byte[1], resMode, 0);
        Log.d(TAG, "setResolution: size=" + ret);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SET_AZONE_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The detection value comes back through onGetVoiceTriggerResp; the motion version below
     * answers through onGetMotionTriggerResp.
     */
    public int getVoiceTrigger() {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[4];
        byte[] oBuf = new byte[8];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GETAUDIODETECT_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GETAUDIODETECT_REQ, oBuf, ret);
        return ret;
    }

    public int getMotionTrigger() {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[4];
        byte[] oBuf = new byte[8];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ, oBuf, ret);
        return ret;
    }

    /**
     * Sends 1 followed by the sensitivity; the reply result reaches onGetVoiceTriggerResp with the
     * SET type, and setMotionTrigger below does the same for motion.
     */
    public int setVoiceTrigger(int sensitivity) {
        int ret = -1;
        int[] iIn = new int[2];
        iIn[0] = 1;
        iIn[1] = sensitivity;
        byte[] oBuf = new byte[8];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SETAUDIODETECT_REQ, oBuf, new byte[1], iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SETAUDIODETECT_REQ, oBuf, ret);
        return ret;
    }

    public int setMotionTrigger(int sensitivity) {
        int ret = -1;
        int[] iIn = new int[2];
        iIn[0] = 1;
        iIn[1] = sensitivity;
        byte[] oBuf = new byte[8];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ, oBuf, new byte[1], iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The reply arrives as onGetTimingResp with the native count and a 12-int array.
     */
    public int getRecTiming() {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[4];
        byte[] oBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GET_LISTTIMING_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GET_LISTTIMING_REQ, oBuf, ret);
        return ret;
    }

    /**
     * Packs three ints per entry: record mode, start and end. For example, two entries fill
     * bufT[0..2] and bufT[3..5]. Unlike the other requests, the entry count goes in the last
     * argument of javaToCPwd, and an empty list sends a zero count with an empty array.
     */
    public int setRecTiming(List<TimingRecInfo> timings) {
        int ret = -1;
        int len = timings.size();

        System.out.println(TAG + " LEN=" + len);
        byte[] oBuf = new byte[52];
        int[] bufT = new int[len * 3];
        for (int i = 0; i < len; i++) {
            bufT[i * 3] = timings.get(i).getRecordMode();
            bufT[i * 3 + 1] = timings.get(i).getStartTime();
            bufT[i * 3 + 2] = timings.get(i).getEndTime();
            System.out.printf(TAG + ">>bufT[%d] = %d, bufT[%d] = %d, bufT[%d] = %d\n",
                    i * 3,
                    bufT[i * 3],
                    i * 3 + 1,
                    bufT[i * 3 + 1],
                    i * 3 + 2, bufT[i * 3 + 2]);
        }
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SET_LISTTIMING_REQ, oBuf,
                new byte[4], bufT, len);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SET_LISTTIMING_REQ, oBuf, ret);
        return ret;
    }

    /**
     * 抓拍
     */
    public int setPhoto() {
        // The reply to this request is only logged in getSetResponse.
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[4];
        byte[] oBuf = new byte[8];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SETPHOTO_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SETPHOTO_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The reply is decoded into an AboutDevInfo for onGetDevInfo, including the reversed version
     * bytes.
     */
    public int getDeviceInfo() {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[4];
        byte[] oBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_DEVINFO_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_DEVINFO_REQ, oBuf, ret);
        return ret;
    }

    /**
     * LED, IR LED and microphone each have a get and a set request; all replies arrive on the cam
     * setting listener.
     */
    public int getLEDStatus() {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[4];
        byte[] oBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GET_LED_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GET_LED_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The new state goes in the first byte of a zeroed five-byte buffer; setIRLEDStatus and
     * setMICStatus use the same layout.
     */
    public int setLEDStatus(byte status) {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[5];
        Arrays.fill(rData,(byte)0);
        rData[0] = status;
        byte[] oBuf = new byte[8];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SET_LED_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SET_LED_REQ, oBuf, ret);
        return ret;
    }

    public int getIRLEDStatus() {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[4];
        byte[] oBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GET_IRLED_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GET_IRLED_REQ, oBuf, ret);
        return ret;
    }

    public int setIRLEDStatus(byte status) {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[5];
        Arrays.fill(rData,(byte)0);
        rData[0] = status;
        byte[] oBuf = new byte[8];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SET_IRLED_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SET_IRLED_REQ, oBuf, ret);
        return ret;
    }

    public int getMICStatus() {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[4];
        byte[] oBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GET_MIC_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GET_MIC_REQ, oBuf, ret);
        return ret;
    }

    public int setMICStatus(byte status) {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[5];
        Arrays.fill(rData,(byte)0);
        rData[0] = status;
        byte[] oBuf = new byte[8];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SET_MIC_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SET_MIC_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The reply is decoded into an APModeInfo and passed to onAPModeResp.
     */
    public int getAPStatus() {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[4];
        byte[] oBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GETWIFIAP_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GETWIFIAP_REQ, oBuf, ret);
        return ret;
    }

    /**
     * Writes the same 71-byte layout that the GET_WIFI_AP reply is read with. SSID and password
     * are cut to 32 bytes each and zero-padded, so "home" fills bytes 0-3 and zeros fill 4-31. A
     * 32-byte value leaves no zero terminator in its slot.
     */
    public int setAPStatus(APModeInfo apModeInfo) {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[71];
        Arrays.fill(rData,(byte)0);
        byte[] ssid = new byte[32];
        byte[] pwd = new byte[32];
        int ssidLen = apModeInfo.getSsid().getBytes().length;
        int pwdLen = apModeInfo.getPassword().getBytes().length;
        System.arraycopy(apModeInfo.getSsid().getBytes(),0,ssid,0,ssidLen > 32 ? 32 : ssidLen);
        System.arraycopy(apModeInfo.getPassword().getBytes(),0,pwd,0,pwdLen > 32 ? 32 : pwdLen);
        System.arraycopy(ssid,0,rData,0,32);
        System.arraycopy(pwd,0,rData,32,32);
        rData[32 + 32] = apModeInfo.getMode();
        rData[1 + 32 + 32] = apModeInfo.getEncType();
        rData[1 + 32 + 32 + 1] = apModeInfo.getChannel();
        rData[1 + 32 + 32 + 1 + 1] = apModeInfo.getBroadcast();
        rData[1 + 32 + 32 + 1 + 1 + 1] = apModeInfo.getHwMode();
        rData[1 + 32 + 32 + 1 + 1 + 1 + 1] = apModeInfo.getStatus();
        byte[] oBuf = new byte[100];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SETWIFIAP_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SETWIFIAP_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The reply reaches onRebootAp with the native result.
     */
    public int rebootAp() {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[4];
        byte[] oBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_REBOOTAP_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_REBOOTAP_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The reply is split into 36-byte entries and sent to onGetWiFiList.
     */
    public int getWiFiList() {
        int ret = -1;
        byte[] nothing = new byte[4];
        int[] iIn = new int[1];

        byte[] oBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, oBuf, nothing, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, oBuf, ret);
        return ret;
    }

    /**
     * Builds a 76-byte request: SSID in 0-31, password in 32-63, mode at 64, encryption at 65 and
     * a ten-byte SSID status field at 66-75. Only the SSID and password lengths are checked;
     * either one over 32 bytes returns -1 without sending.
     */
    public int setConWiFi(WiFiInfo info) {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] oBuf = new byte[100];
        //byte mode ; byte enctype; char ssid_status[10]

        byte[] rData = new byte[76];
        byte[] ssid = new byte[32];
        byte[] pwd = new byte[32];
        byte[] ssidStatus = new byte[10];
        if (info.getSsid().getBytes().length > 32 || info.getPassword().getBytes().length > 32){
            return -1;
        }
        System.arraycopy(info.getSsid().getBytes(),0,ssid,0,info.getSsid().getBytes().length);
        System.arraycopy(info.getPassword().getBytes(),0,pwd,0,info.getPassword().getBytes().length);
        System.arraycopy(info.getSsidStatus().getBytes(),0,ssidStatus,0,info.getSsidStatus().getBytes().length);
        System.arraycopy(ssid,0,rData,0,32);
        System.arraycopy(pwd,0,rData, 32,32);
        rData[64] = info.getMode();
        rData[65] = info.getEncType();
        System.arraycopy(ssidStatus,0,rData,66,ssidStatus.length);

        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SETWIFI_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SETWIFI_REQ, oBuf, ret);
        return ret;


    }
    /**
     * Returns -1 without sending when not running; connectDevice calls it right after a successful
     * connect.
     */
    public int getMediaInfo() {
        int ret = -1;
        if (!isRunning){
            return ret;
        }
        int[] iIn = new int[1];
        byte[] rData = new byte[4];
        byte[] oBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_MEDIAINFO_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_MEDIAINFO_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The name is cut to 32 bytes inside a zeroed 40-byte request; the reply comes back as a list
     * through onGetFileList.
     */
    public int getFileList(String fileName) {
        int ret = -1;
        byte[] rData = new byte[40];
        byte[] oBuf = new byte[50];
        Arrays.fill(rData,(byte)0);
        byte[] name = new byte[32];
        Arrays.fill(name,(byte)0);
        System.arraycopy(fileName.getBytes(),0,name,0,fileName.getBytes().length > 32 ? 32 : fileName.getBytes().length);
        System.arraycopy(name,0,rData,0,32);
        int[] iData = new int[1];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_LISTFILE_REQ, oBuf, rData, iData, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_LISTFILE_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The format choice goes in as an int, and the outcome arrives through onFormatSDResp.
     */
    public int formatSD(int formatStatus) {
        int ret = -1;
        byte[] rData = new byte[4];
        byte[] oBuf = new byte[8];
        int[] iData = new int[]{formatStatus};
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, oBuf, rData, iData, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The reply carries the six device state values to onGetLiveStatus.
     */
    public int getLiveStatus() {
        int ret = -1;
        int[] iIn = new int[1];
        byte[] rData = new byte[4];
        byte[] oBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GET_DEVICESTATE_REQ, oBuf, rData, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GET_DEVICESTATE_REQ, oBuf, ret);
        return ret;
    }

    /**
     * Sends 0 followed by the mode; the reply is only logged. getRecMode below likewise only logs
     * what comes back.
     */
    public int setRecMode(int mode) {
        int ret = -1;
        int[] iIn = new int[2];
        iIn[0] = 0;
        iIn[1] = mode;
        byte[] oBuf = new byte[12];
        byte[] nothing = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SETRECORD_REQ, oBuf, nothing, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SETRECORD_REQ, oBuf, ret);
        return ret;
    }

    public int getRecMode() {
        int ret = -1;
        int[] iIn = new int[1];
        iIn[0] = 0;
        byte[] oBuf = new byte[8];
        byte[] nothing = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GETRECORD_REQ, oBuf, nothing, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GETRECORD_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The mode byte goes first in a four-byte buffer with 0 as the leading int; the reply is only
     * logged.
     */
    public int setVideoMode(byte mode) {
        int ret = -1;
        int[] iIn = new int[2];
        iIn[0] = 0;

        byte[] oBuf = new byte[8];
        byte[] rBuf = new byte[4];
        rBuf[0] = mode;
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ, oBuf, rBuf, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SET_VIDEOMODE_REQ, oBuf, ret);
        return ret;
    }

    public int getVideoMode() {
        int ret = -1;
        int[] iIn = new int[1];
        iIn[0] = 0;

        byte[] oBuf = new byte[8];
        byte[] rBuf = new byte[4];

        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ, oBuf, rBuf, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GET_VIDEOMODE_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The reply is delivered to onGetTimeZone as a TimeZoneInfo.
     */
    public int getTimeZone() {
        int ret = -1;
        int[] iIn = new int[2];

        byte[] oBuf = new byte[300];
        byte[] rBuf = new byte[256];

        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, oBuf, rBuf, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The support flag and offset go in as ints and the zone ID as its raw bytes with no padding;
     * the reply reuses onGetTimeZone.
     */
    public int setTimeZone(TimeZoneInfo timeZoneInfo) {
        int ret = -1;
        int[] iIn = new int[2];
        iIn[0] = timeZoneInfo.getSupportAble();
        iIn[1] = timeZoneInfo.getOffSet();

        byte[] oBuf = new byte[300];
        byte[] rBuf = timeZoneInfo.getTimeID().getBytes();

        System.out.println(TAG + "setTimeZone  able=" + timeZoneInfo.getSupportAble()
                + ">>offset=" + timeZoneInfo.getOffSet()
                + ">>id=" + timeZoneInfo.getTimeID());

        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ, oBuf, rBuf, iIn, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ, oBuf, ret);
        return ret;
    }

    /**
     * Calendar months start at 0, so one is added, and DAY_OF_WEEK starts at 1 for Sunday, so one
     * is taken away. For example, a March Wednesday is sent as month 3 and weekday 3. The seven
     * ints go in the order year, month, day, weekday, hour, minute, second.
     */
    public int setSysTime(Calendar c) {
        int ret = -1;
        int[] time = new int[7];
        time[0] = c.get(Calendar.YEAR);
        time[1] = c.get(Calendar.MONTH) + 1;
        time[2] = c.get(Calendar.DAY_OF_MONTH);
        time[3] = c.get(Calendar.DAY_OF_WEEK) - 1;
        time[4] = c.get(Calendar.HOUR_OF_DAY);
        time[5] = c.get(Calendar.MINUTE);
        time[6] = c.get(Calendar.SECOND);
        System.out.print(TAG + "setSysTime>>");
        for (int i = 0; i < 7; i++) {
            System.out.print(time[i] + "");
        }
        System.out.println("\n");
        byte[] oBuf = new byte[40];
        byte[] data = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SET_SYSTEMTIME_REQ, oBuf, data, time, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SET_SYSTEMTIME_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The name must encode to at most 32 bytes, or the copy into rBuf throws; the outcome arrives
     * through onDeleteFileResp.
     */
    public int deleteFile(String fileName) {
        int ret = -1;
        int[] ins = new int[1];
        byte[] oBuf = new byte[40];
        byte[] rBuf = new byte[32];
        System.arraycopy(fileName.getBytes(), 0, rBuf, 0, fileName.getBytes().length);
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_DELETE_FILE_REQ, oBuf, rBuf, ins, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_DELETE_FILE_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The start and stop download requests are answered through onStartDownResp and
     * onStopDownResp.
     */
    public int reqStartDownload() {
        int ret = -1;
        int[] ins = new int[1];
        byte[] oBuf = new byte[4];
        byte[] rBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_START_DOWNLOAD_REQ, oBuf, rBuf, ins, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_START_DOWNLOAD_REQ, oBuf, ret);
        return ret;
    }

    public int reqStopDownload() {
        int ret = -1;
        int[] ins = new int[1];
        byte[] oBuf = new byte[4];
        byte[] rBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_STOP_DOWNLOAD_REQ, oBuf, rBuf, ins, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_STOP_DOWNLOAD_REQ, oBuf, ret);
        return ret;
    }

    public int getWaterMark() {
        int ret = -1;
        int[] ins = new int[1];
        byte[] oBuf = new byte[4];
        byte[] rBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GET_WATERMARK_REQ, oBuf, rBuf, ins, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GET_WATERMARK_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The mark's bytes are passed as they are, with no padding or length limit applied here; the
     * reply reaches onWaterMarkResp with a null string.
     */
    public int setWaterMark(String waterMark) {
        int ret = -1;
        int[] ins = new int[1];
        byte[] oBuf = new byte[80];
        byte[] rBuf = waterMark.getBytes();
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SET_WATERMARK_REQ, oBuf, rBuf, ins, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SET_WATERMARK_REQ, oBuf, ret);
        return ret;
    }

    public int getLoopStatus() {
        int ret = -1;
        int[] ins = new int[1];
        byte[] oBuf = new byte[4];
        byte[] rBuf = new byte[4];
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_GET_LOOPBACK_REQ, oBuf, rBuf, ins, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_GET_LOOPBACK_REQ, oBuf, ret);
        return ret;
    }

    /**
     * The state goes in a one-byte buffer; get and set replies both reach onLoopStatusResp.
     */
    public int setLoopStatus(byte status) {
        int ret = -1;
        int[] ins = new int[1];
        byte[] oBuf = new byte[8];
        byte[] rBuf = new byte[1];
        rBuf[0] = status;
        ret = DataJavaToCpp.javaToCPwd(DataJavaToCpp.IOTYPE_USER_IPCAM_SET_LOOPBACK_REQ, oBuf, rBuf, ins, 0);
        ret = AVAPIs.avSendIOCtrl(avIndex, DataJavaToCpp.IOTYPE_USER_IPCAM_SET_LOOPBACK_REQ, oBuf, ret);
        return ret;
    }

    /**
     * Called on the video thread after each frame is handed to the decoder, not on the main
     * thread.
     */
    public interface OnGetFrameListener {
        //解码
        void onGetFrame();
    }

    /**
     * Each listener field holds a single listener: setting a new one replaces the old, and setting
     * null stops the callbacks.
     */
    public void setOnGetPushMessageListener(OnGetPushMessageListener onGetPushMessageListener) {
        this.onGetPushMessageListener = onGetPushMessageListener;
    }

    public interface OnGetPushMessageListener {
        void onGetPushMessage(PushMessageInfo messageInfo);
    }

    public void setOnGetFrameListener(OnGetFrameListener listener) {
        this.onGetFrameListener = listener;
    }

    public interface OnRebootApListener {
        void onRebootAp(int result);
    }

    public void setOnRebootApListener(OnRebootApListener listener) {
        this.rebootApListener = listener;
    }

    /**
     * Called from the client thread, the connect worker or a thread calling connectDevice, with
     * the uid so one listener can serve several clients.
     */
    public interface OnDevStatusChangeListener {
        void onDevStatusChange(int status, String uid);
    }

    public void setOnDevStatusChangeListener(OnDevStatusChangeListener listener) {
        this.devStatusChangeListener = listener;
    }

    public interface OnGetSetWiFiRespListener {
        void OnGetSetWiFiResp(int result);
    }

    public void setOnGetSetWiFiRespListener(OnGetSetWiFiRespListener listener) {
        this.getSetWiFiRespListener = listener;
    }

    /**
     * Receives both the device state reply and the time zone get and set replies.
     */
    public interface OnGetLiveStatusListener {
        void onGetLiveStatus(int dataNum, DevStatusInfo info);

        void onGetTimeZone(int type, TimeZoneInfo info);
    }

    public interface OnGetFileListListener {
        void onGetFileList(List<FileInfo> fileInfos);
    }

    public void setOnGetLiveStatusListener(OnGetLiveStatusListener listener) {
        this.liveStatusListener = listener;
    }

    public void setOnGetFileListListener(OnGetFileListListener listener) {
        this.fileListener = listener;
    }

    /**
     * Only the uid is passed; the listener reads fileCount, totalStorage and freeStorage from the
     * client.
     */
    public interface OnGetMediaInfoListener {
        void onGetMediaInfo(String uid);
    }

    public void setOnGetMediaInfoListener(OnGetMediaInfoListener listener) {
        this.mediaInfoListener = listener;
    }

    public interface OnGetWiFiListListener {
        void onGetWiFiList(List<WiFiInfo> wiFiInfos);
    }

    public void setOnGetWiFiListListener(OnGetWiFiListListener listener) {
        this.wiFiListListener = listener;
    }

    /**
     * Several get and set replies share these methods; the type argument tells them apart where
     * both directions use the same callback.
     */
    public interface OnSetResponseListener {
        void onSetPwdResponse(int result);

        void onGetEnvResponse(int type, int result);

        void onFormatSDResp(int result);

        void onGetMotionTriggerResp(int type, int result);

        void onGetVoiceTriggerResp(int type, int result);

        void onGetTimingResp(int type, int result, int[] out);

        void onGetAzoneResponse(int type, int result, int width, int height);
    }

    public void setOnSetResponseListener(OnSetResponseListener listener) {
        this.listener = listener;
    }

    public interface OnGetDevInfoListener {
        void onGetDevInfo(AboutDevInfo info);
    }

    public void setOnGetDevInfoListener(OnGetDevInfoListener listener) {
        this.devInfoListener = listener;
    }

    /**
     * onRequestRDTCancel and onDownloadError come from closeRDT, onDownloadRec from the
     * downloadFile loop, and the rest from device replies in getSetResponse.
     */
    public interface OnDownloadDeleteFileRespListener {
        void onRequestRDTCancel(int ret);

        void onDownloadRec(long recSize, long totalSize);

        void onDownloadError();

        void onStartDownResp(int result);

        void onStopDownResp(int result);

        void onDeleteFileResp(int result);
    }

    /**
     * For set replies the AP callback receives null info and the watermark callback a null string,
     * so implementations must allow for null.
     */
    public interface OnGetCamSettingListener {

        void onAPModeResp(int type, int result, APModeInfo info);

        void onLEDResp(int type, int result);

        void onIRLEDResp(int type, int result);

        void onMICResp(int type, int result);

        void onWaterMarkResp(int type, String s, int result);

        void onLoopStatusResp(int type, int result);
    }

    public void setOnGetCamSettingListener(OnGetCamSettingListener listener) {
        this.camSettingListener = listener;
    }

    public void setOnDownloadDeleteFileRespListener(OnDownloadDeleteFileRespListener listener) {
        this.downloadDeleteListener = listener;
    }

    //接收音频线程
    private static class AudioThread implements Runnable {
        /**
         * Reads the client's isRec and isPlayAudio fields directly on every pass, so
         * stopIpcamStream ends this loop by clearing isRec.
         */
        static final int FRAME_INFO_SIZE = 16;
        static final int AUDIO_BUF_SIZE = 1024;
        private int avIndex;

        private String TAG = "AudioThread >>";
        private Client client;
        /**
         * Output buffer for decodeG711Audio on newer systems; it is reused for every frame.
         */
        private byte[] pcm = new byte[3000];

        AudioThread(int avIndex, Client client) {
            this.avIndex = avIndex;
            this.client = client;
        }

        @Override
        public void run() {
            System.out.printf(TAG + "[%s] Start\n", Thread.currentThread().getName());

            byte[] frameInfo = new byte[FRAME_INFO_SIZE];
            byte[] audioBuffer = new byte[AUDIO_BUF_SIZE];

            while (client.isRec) {
                // avCheckAudioBuf reports how many frames are buffered; a negative value ends the
                // thread.
                int ret = AVAPIs.avCheckAudioBuf(avIndex);
                if (ret < 0)
                {
                    System.out.printf(TAG + "[%s] avCheckAudioBuf() failed: %d\n", Thread.currentThread().getName(), ret);
                    break;
                }

                // Waits in 10 ms steps until at least three frames are buffered before reading
                // one.
                if (ret < 3)
                {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;
                }

                int[] frmNo = new int[1];
                ret = AVAPIs.avRecvAudioData(avIndex, audioBuffer, AUDIO_BUF_SIZE,
                        frameInfo, FRAME_INFO_SIZE, frmNo);


                // A closed, timed-out or invalid session ends the thread; a result of -20014 skips
                // to the next read at once.
                if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    System.out.printf(TAG + "[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    System.out.printf(TAG + "[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    System.out.printf(TAG + "[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    break;
                } else if (ret == -20014) {
                    System.out.printf("[%s] Audio frame losed\n", Thread.currentThread().getName());
                    continue;
                }
                // Frames are decoded only while audio is on and data arrived: API level 23 and
                // below uses decodeAudio, later levels decode into pcm. When audio playback is
                // off, every frame goes to the else branch and is dropped with a 30 ms pause.
                if (client.isPlayAudio && ret > 0) {
                    if (Build.VERSION.SDK_INT <= 23) {
                        JNIInterface.decodeAudio(audioBuffer, ret);
                    } else {
                        JNIInterface.decodeG711Audio(audioBuffer, pcm, ret);
                    }
                } else {
                    Log.e(TAG, " get audio error >> " + ret);
                    try {
                        sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            System.out.printf(TAG + "[%s] Exit\n", Thread.currentThread().getName());
        }
    }

    //接收视频线程
    private static class VideoThread implements Runnable {
        /**
         * Runs while the client's isRec is true and passes each complete frame to the native video
         * decoder.
         */
        private static final int FRAME_INFO_SIZE = 16;
        private static final int VIDEO_BUF_SIZE = 100000;
        private String TAG = "VideoThread >>";
        private int avIndex;
        private Client client;

        public VideoThread(int avIndex, Client client) {
            this.avIndex = avIndex;
            this.client = client;
        }

        @Override
        public void run() {
            System.out.printf(TAG + "[%s] Start\n", Thread.currentThread().getName());

            byte[] frameInfo = new byte[FRAME_INFO_SIZE];
            byte[] videoBuffer = new byte[VIDEO_BUF_SIZE];
            int[] frameNumber = new int[1];
            int[] outBufSize = new int[1];
            int[] outFrmSize = new int[1];
            int[] outFrmInfoBufSize = new int[1];
            int[] pFrmNo = new int[1];

            while (client.isRec) {
                // A single 100000-byte buffer is reused; outFrmSize[0] gets the size of the frame
                // just received.
                int ret = AVAPIs.avRecvFrameData2(avIndex, videoBuffer, VIDEO_BUF_SIZE,
                        outBufSize, outFrmSize,
                        frameInfo, FRAME_INFO_SIZE, outFrmInfoBufSize, pFrmNo);


                // With no data yet the thread waits 30 ms; lost or incomplete frames are skipped
                // without waiting, and session errors end the thread.
                if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;
                } else if (ret == -20014) {
                    System.out.printf(TAG + "[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                    System.out.printf(TAG + "[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    System.out.printf(TAG + "[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    System.out.printf(TAG + "[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    System.out.printf(TAG + "[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    break;
                } else if (ret > 0) {
                    // Only the received frame bytes are decoded, at the position set in
                    // startIpcamStream; any other negative result is ignored and the next read
                    // follows at once.
                    JNIInterface.decodeVideoMore(videoBuffer, outFrmSize[0], client.decodePosition);
                    if (client.onGetFrameListener != null) {
                        client.onGetFrameListener.onGetFrame();
                    }
                }
            }

            System.out.printf(TAG + "[%s] Exit\n", Thread.currentThread().getName());
        }
    }


}
