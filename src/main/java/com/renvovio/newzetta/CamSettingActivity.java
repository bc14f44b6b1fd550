/*
 * Loads a camera's LED, IR, microphone, loopback, watermark and Wi-Fi AP settings from a device
 * client, shows them, and writes the user's edits back. onCreate runs initView, which picks the
 * device from App.devices by the intent's position, then initEvent, which wires radio groups to
 * byte status fields and routes client callbacks into mHandler as Messages, then initData, which
 * issues the get requests on a worker thread. mHandler updates the widgets on the UI thread as
 * replies arrive. Confirm validates the input, asks for a reboot confirmation when the AP settings
 * changed, and then sendData issues the set requests; a successful AP update triggers rebootAp and
 * a reconnect dialog. showLoading posts a 12-second timeout message that closes the screen unless
 * cancelLoading removes it first.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.Lancensapp.DataJavaToCpp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CamSettingActivity extends Activity implements View.OnClickListener {

    private String TAG = "CamSettingActivity >>>>" ;

    private TextView tvTitle;
    private Button btnConfirm;
    private Button btnCancel;
    private Button btnBack;
    private RadioGroup rgLoop, rgLED, rgIr, rgMic,rgBc;
    private RadioButton rbLoopOn, rbLoopOff, rbLEDOn, rbLEDOff, rbIrAlwaysOn, rbIrOff, rbIrAuto, rbMicOn, rbMicOff, rbBcYes,rbBcNo;

    private LinearLayout ltLoading,ltWiFiAP;
    private Spinner spChannel;
    private EditText etSsid,etWaterMark;

    /**
     * Device whose client carries every get and set request. initView looks it up in App.devices
     * by position.
     */
    private DeviceInfo deviceInfo = null;

    /**
     * Index into App.devices taken from the intent extra; -1 means the extra was absent.
     */
    private int position;
    /**
     * Current selections, one byte per setting; -1 means not yet known. Radio listeners and get
     * callbacks both write them, and sendData sends them exactly as they stand.
     */
    private byte ledStatus  = -1;
    private byte irStatus   = -1;
    private byte micStatus  = -1;
    private byte bcStatus   = -1 ;
    private byte channel    = -1 ;
    private byte loopStatus    = -1 ;
    /**
     * Filled from etSsid by isApInfoChanged(), then copied into recApInfo when the reboot dialog
     * is confirmed.
     */
    private String ssid = "" ;

    /**
     * Device values for each setting. The handler compares reply arg1 against these, and the
     * listeners store them into the status fields.
     */
    private static final byte LED_OFF = 0;
    private static final byte LED_ON = 1;

    /**
     * Broadcast uses 0 for yes and 1 for no, the reverse of the on/off pairs below.
     */
    private static final byte  BROADCAST_SSID_YES  = 0 ;
    private static final byte  BROADCAST_SSID_NO   = 1 ;

    private static final byte IR_OFF = 0;
    private static final byte IR_AUTO_ON = 1;
    private static final byte IR_ALWAYS_ON = 2;

    private static final byte MIC_OFF = 0;
    private static final byte MIC_ON  = 1;

    private static final byte  LOOP_ON = 1 ;
    private static final byte  LOOP_OFF = 0 ;

    //>>>>>>>>>>>>>> Message what
    // result err
    private static final int WHAT_RESP_ERROR    = -1;
    /**
     * Posted with a delay by showLoading and removed by cancelLoading. Its value 0 is also what a
     * Message gets when no what is assigned.
     */
    private static final int WHAT_RESP_TIME_OUT = 0 ;
    // get status
    private static final int WHAT_GET_LED_RESP  = 1 ;
    private static final int WHAT_GET_IR_RESP   = 3 ;
    private static final int WHAT_GET_MIC_RESP  = 5 ;
    private static final int WHAT_GET_WATER_MARK_RESP  = 10 ;
    private static final int WHAT_GET_LOOP_RESP  = 12 ;

    // set status
    private static final int WHAT_SET_LED_RESP   = 2;
    private static final int WHAT_SET_IR_RESP    = 4;
    private static final int WHAT_SET_MIC_RESP   = 6;
    private static final int WHAT_GET_AP_RESP    = 7;
    private static final int WHAT_SET_AP_RESP    = 8;
    private static final int WHAT_REBOOT_AP_RESP = 9 ;
    private static final int WHAT_SET_WATER_MARK_RESP  = 11 ;
    private static final int WHAT_SET_LOOP_RESP  = 13 ;

    /**
     * Bundle key used to carry the APModeInfo from the client callback to the handler.
     */
    private static final String KEY_AP_MODE_INFO  = "recApInfo" ;

    private Toast toast ;

    /**
     * Starts as an empty APModeInfo from initView and is replaced by the device's copy on
     * WHAT_GET_AP_RESP. It is the baseline for change detection and the payload sent by
     * setAPStatus.
     */
    private APModeInfo recApInfo ;

    /**
     * Loading timeout: 12 * 1000 = 12000 ms.
     */
    private int timeoutMs = 12*1000 ;

    /**
     * Created during activity construction, so it is bound to the main looper. Client callbacks
     * post here so that widgets are only touched on the UI thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int ret ;
            switch (msg.what){
                // No reply arrived within timeoutMs. The screen shows a toast and closes.
                case WHAT_RESP_TIME_OUT:
                    showToast(getString(R.string.tv_tip_get_timeout));
                    if (ltLoading.getVisibility()== View.VISIBLE){
                        ltLoading.setVisibility(View.GONE);
                    }
                    finish();
                    break;
                // Shared failure path for non-zero request codes and negative replies; it also
                // removes any pending timeout before closing.
                case WHAT_RESP_ERROR:
                    cancelLoading();
                    showToast(getString(R.string.tv_unknown_err));
                    finish();
                    break;
                // Values other than 0 and 1 leave the radios untouched. setChecked also fires the
                // rgLED listener, which writes ledStatus again.
                case WHAT_GET_LED_RESP:
                    ret = msg.arg1 ;
                    if (ret == LED_OFF){
                        rbLEDOff.setChecked(true);
                    }else if (ret == LED_ON){
                        rbLEDOn.setChecked(true);
                    }
                    break;
                case WHAT_GET_IR_RESP:
                    ret = msg.arg1 ;
                    if (ret == IR_ALWAYS_ON){
                        rbIrAlwaysOn.setChecked(true);
                    }else if (ret == IR_AUTO_ON){
                        rbIrAuto.setChecked(true);
                    }else if (ret == IR_OFF){
                        rbIrOff.setChecked(true);
                    }
                    break;
                case WHAT_GET_MIC_RESP:
                    ret = msg.arg1 ;
                    if (ret == MIC_ON){
                        rbMicOn.setChecked(true);
                    }else if (ret ==MIC_OFF ){
                        rbMicOff.setChecked(true);
                    }
                    break;
                // MIC is the last of the five plain set requests in sendData. Its success closes
                // the screen only when no AP update follows, meaning AP mode is disabled or the
                // isApInfoChanged field is false. Otherwise closing is left to the AP and reboot
                // path. A non-zero result does nothing here.
                case WHAT_SET_MIC_RESP:
                    ret = msg.arg1 ;
                    if (ret == 0 && (recApInfo != null && (recApInfo.getStatus() == APModeInfo.AP_MODE_STATUS_DISABLE||!isApInfoChanged) )){
                        cancelLoading();
                        showToast(getString(R.string.tv_modify_success));
                        finish();
                    }

                    break;
                // The AP reply is what unlocks Confirm and is the only get reply that hides the
                // loading overlay. bcStatus and channel are seeded from the device so that
                // untouched fields compare equal in isApInfoChanged().
                case WHAT_GET_AP_RESP:
                    btnConfirm.setEnabled(true);
                    Bundle bundle = msg.getData();
                    recApInfo = (APModeInfo) bundle.getSerializable(KEY_AP_MODE_INFO);
                    if (recApInfo!=null){
                        // If the bundle holds no APModeInfo, recApInfo becomes null and the
                        // overlay stays up until the timeout.
                        bcStatus  = recApInfo.getBroadcast();
                        channel   = recApInfo.getChannel();
                        displayApInfo(recApInfo);
                        cancelLoading();
                    }
                    break;
                // On success the device is rebooted. The reboot outcome comes back separately
                // through OnRebootApListener as WHAT_REBOOT_AP_RESP.
                case WHAT_SET_AP_RESP:
                    ret = msg.arg1 ;
                    if (ret == 0 ){
                        cancelLoading();
                        showToast(getString(R.string.tv_modify_success));
                        rebootDev();
                    }else {
                        mHandler.sendEmptyMessage(WHAT_RESP_ERROR);
                    }
                    break;
                // Code 0 means the reboot was accepted; the dialog then tells the user to
                // reconnect.
                case WHAT_REBOOT_AP_RESP:
                    ret = msg.arg1 ;
                    if (ret == 0 ){
                        // reboot success.
                        showReconDevDialog();
                    }else {
                        mHandler.sendEmptyMessage(WHAT_RESP_ERROR);
                    }
                    break;

                // arg1 (the result code) is not checked; the text is shown as received.
                case WHAT_GET_WATER_MARK_RESP:
                        String waterMark = (String) msg.obj ;
                        etWaterMark.setText(waterMark);
                    break;
                // A negative result leaves loopStatus unchanged. Other values are narrowed to a
                // byte, so 257 becomes (byte) 257 = 1 and checks the "on" radio.
                case WHAT_GET_LOOP_RESP:
                    ret = msg.arg1 ;
                    if (ret >= 0){
                        loopStatus = (byte) ret ;
                    }
                    if ((byte) ret == LOOP_ON){
                        rbLoopOn.setChecked(true);
                    }else if ((byte) ret == LOOP_OFF ){
                        rbLoopOff.setChecked(true);
                    }
                    break;
                // Set-loopback replies are accepted without action. Set-watermark replies have no
                // case and are dropped.
                case WHAT_SET_LOOP_RESP:

            }
        }
    };

    /**
     * The order matters: views must exist before listeners attach, and listeners must be set
     * before initData sends requests so that no reply is missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_setting);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        btnBack = findViewById(R.id.btn_back);
        tvTitle.setText(R.string.tv_cam_setting);

        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);

        rbLEDOn = findViewById(R.id.rb_led_on);
        rbLEDOff = this.findViewById(R.id.rb_led_off);

        rbIrAlwaysOn = this.findViewById(R.id.rb_ir_always_on);
        rbIrAuto = this.findViewById(R.id.rb_ir_auto);
        rbIrOff = this.findViewById(R.id.rb_ir_off);
        rbMicOn  = this.findViewById(R.id.rb_mic_on);
        rbMicOff = this.findViewById(R.id.rb_mic_off);
        rbBcNo = findViewById(R.id.rb_bc_no);
        rbBcYes = findViewById(R.id.rb_bc_yes);
        rbLoopOn = findViewById(R.id.rb_loop_on);
        rbLoopOff = findViewById(R.id.rb_loop_off);

        rgLoop = findViewById(R.id.rg_loop);
        rgLED   = this.findViewById(R.id.rg_status_led);
        rgIr    = this.findViewById(R.id.rg_status_ir);
        rgMic   = this.findViewById(R.id.rg_status_mic);
        rgBc    = findViewById(R.id.rg_bc_ssid);

        etSsid = findViewById(R.id.et_cam_ssid);
        etWaterMark = findViewById(R.id.et_water_mark);
        spChannel = findViewById(R.id.sp_channel);
        ltLoading = this.findViewById(R.id.lt_loading);
        ltWiFiAP = findViewById(R.id.lt_wifi_ap);


        // Placeholder values until the device reports its real AP state.
        recApInfo = new APModeInfo();
        // Stays disabled until WHAT_GET_AP_RESP arrives, so a save cannot start before the AP
        // baseline is known.
        btnConfirm.setEnabled(false);

        // -1 is returned when the intent carries no position extra.
        position = this.getIntent().getIntExtra(MainActivity.EXTRA_DEVICE_POSITION, -1);
        if (position == -1) {
            System.out.println(TAG + "onCreate >>>>>get Device error");
            this.finish();
        } else {
            deviceInfo = App.devices.get(position);
        }
    }

    private void initEvent() {
        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // These fire for user taps and also for setChecked calls from the handler, so the byte
        // fields follow whatever the radios show.
        rgLED.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (i == R.id.rb_led_on) {
                    ledStatus = LED_ON;
                } else if (i == R.id.rb_led_off) {
                    ledStatus = LED_OFF;
                }
            }
        });

        rgIr.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_ir_always_on) {
                    irStatus = IR_ALWAYS_ON;
                } else if (i == R.id.rb_ir_auto) {
                    irStatus = IR_AUTO_ON;
                } else if (i == R.id.rb_ir_off) {
                    irStatus = IR_OFF;
                }
            }
        });
        rgMic.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_mic_on) {
                    micStatus = MIC_ON;
                } else if (i == R.id.rb_mic_off) {
                    micStatus = MIC_OFF;
                }
            }
        });

        rgLoop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_loop_on) {
                    loopStatus = LOOP_ON;
                } else if (i == R.id.rb_loop_off) {
                    loopStatus = LOOP_OFF;
                }
            }
        });

        rgBc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_bc_yes) {
                    bcStatus = BROADCAST_SSID_YES ;
                    System.out.println(TAG+"  rgBc  onCheckedChanged >> yes");
                }else if (i == R.id.rb_bc_no) {
                    bcStatus = BROADCAST_SSID_NO ;
                    System.out.println(TAG+"  rgBc  onCheckedChanged >> no");
                }
            }
        });

        // The spinner index is stored as the channel. displayApInfo selects by the device's
        // channel number, so index and channel value must line up; for example, channel 6 selects
        // item 6.
        spChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                System.out.println(TAG+"  spChannel  onItemSelected >>"+i);
                channel = (byte) i ;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Each callback turns a device reply into a Message for mHandler. A negative result on a
        // get request becomes WHAT_RESP_ERROR. The LED and IR callbacks also update the status
        // fields directly, off the UI thread.
        deviceInfo.getClient().setOnGetCamSettingListener(new Client.OnGetCamSettingListener() {
            @Override
            public void onLEDResp(int type, int result) {
                if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_GET_LED_RESP) {
                    if (result < 0) {
                        mHandler.sendEmptyMessage(WHAT_RESP_ERROR);
                    } else {
                        Message m = new Message();
                        m.what = WHAT_GET_LED_RESP;
                        m.arg1 = result;
                        ledStatus = (byte) result;
                        mHandler.sendMessage(m);
                    }
                }
            }

            @Override
            public void onIRLEDResp(int type, int result) {
                if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_GET_IRLED_RESP) {
                    if (result < 0) {
                        mHandler.sendEmptyMessage(WHAT_RESP_ERROR);
                    } else {
                        Message m = new Message();
                        m.what = WHAT_GET_IR_RESP;
                        m.arg1 = result;
                        irStatus = (byte) result;
                        mHandler.sendMessage(m);
                    }
                }
            }

            // A type that matches neither branch sends what = 0, which the handler treats as a
            // timeout.
            @Override
            public void onMICResp(int type, int result) {
                Message m = new Message();

                if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_GET_MIC_RESP) {
                    if (result < 0) {
                        m.what = WHAT_RESP_ERROR;
                    } else {
                        m.what = WHAT_GET_MIC_RESP;
                        m.arg1 = result;
                        micStatus = (byte) result;
                    }
                } else if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_SET_MIC_RESP) {
                    m.what = WHAT_SET_MIC_RESP;
                    m.arg1 = result;
                }
                mHandler.sendMessage(m);
            }

            // Message.obtain starts with what = 0, so an unmatched type is likewise handled as a
            // timeout.
            @Override
            public void onWaterMarkResp(int type, String waterMark, int result) {
                Message msg = Message.obtain();
                if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_GET_WATERMARK_RESP){
                    msg.what = WHAT_GET_WATER_MARK_RESP ;
                    msg.obj  = waterMark ;
                    msg.arg1 = result ;
                }else if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_SET_WATERMARK_RESP){
                    msg.what = WHAT_SET_WATER_MARK_RESP ;
                    msg.arg1 = result ;
                }
                mHandler.sendMessage(msg);
            }

            // Same pattern as the watermark callback; only the get reply updates the radios.
            @Override
            public void onLoopStatusResp(int type, int result) {
                Message msg = Message.obtain();
                if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_GET_LOOPBACK_RESP){
                    msg.what = WHAT_GET_LOOP_RESP ;
                    msg.arg1 = result ;
                }else if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_SET_LOOPBACK_RESP){
                    msg.what = WHAT_SET_LOOP_RESP ;
                    msg.arg1 = result ;
                }
                mHandler.sendMessage(msg);
            }

            // The get reply passes the whole APModeInfo through a Bundle. The set reply only
            // forwards its result code.
            @Override
            public void onAPModeResp(int type, int result, APModeInfo apInfo) {

                if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_GETWIFIAP_RESP){
                    if (result<0){
                        mHandler.sendEmptyMessage(WHAT_RESP_ERROR);
                    }else {
                        Message msg = new Message();
                        msg.what = WHAT_GET_AP_RESP ;
                        msg.arg1 = result ;
                        Bundle b = new Bundle();
                        b.putSerializable(KEY_AP_MODE_INFO,apInfo);
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
                }else if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_SETWIFIAP_RESP){
                    Message msg = new Message();
                    msg.what = WHAT_SET_AP_RESP ;
                    msg.arg1 = result ;
                    mHandler.sendMessage(msg);
                }
            }
        });

        // Receives the outcome of rebootAp(), which rebootDev issued. It is forwarded without
        // checking, and the handler decides between the dialog and the error path.
        deviceInfo.getClient().setOnRebootApListener(new Client.OnRebootApListener() {
            @Override
            public void onRebootAp(int result) {
                Message msg = new Message();
                msg.arg1 = result ;
                msg.what = WHAT_REBOOT_AP_RESP ;
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Sends six get requests one after another on a worker thread. The return codes only report
     * whether each request was sent; the actual values arrive later through the listeners. Any
     * non-zero code aborts with WHAT_RESP_ERROR.
     */
    private void initData() {
        // Starts the 12 s timeout; only the AP reply or an error path cancels it.
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int l = deviceInfo.getClient().getLEDStatus();
                int i = deviceInfo.getClient().getIRLEDStatus();
                int m = deviceInfo.getClient().getMICStatus();
                int r = deviceInfo.getClient().getLoopStatus();
                int w = deviceInfo.getClient().getWaterMark();
                int a = deviceInfo.getClient().getAPStatus();

                if (l != 0 || i != 0 || m != 0 || a != 0 || r != 0||w != 0) {
                    mHandler.sendEmptyMessage(WHAT_RESP_ERROR);
                }
            }
        }).start();
    }


    /**
     * Confirm and Back both dismiss the dialog and close the activity, because after a reboot the
     * current connection is not reused. The content view is set after show().
     */
    private void showReconDevDialog(){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this,R.style.MyDialogStyle);
        final AlertDialog dialog = mBuilder.create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_dev_reboot_re_con_tip, null);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK){
                    dialog.cancel();
                    finish();
                }
                return false;
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * The return value is only logged; success or failure reaches the UI through onRebootAp.
     */
    private void rebootDev(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = deviceInfo.getClient().rebootAp();
                System.out.println(TAG+"rebootDev  >>RET="+ret);
            }
        }).start();
    }

    /**
     * Hides the SSID and channel section when AP mode is not enabled. A broadcast value other than
     * 0 or 1 leaves both radios unchecked.
     */
    private void displayApInfo(APModeInfo apInfo){
        if (apInfo == null ){
            mHandler.sendEmptyMessage(WHAT_RESP_ERROR);
        }else {
            if (apInfo.getStatus() == APModeInfo.AP_MODE_STATUS_ENABLE){
                if (ltWiFiAP != null){
                    ltWiFiAP.setVisibility(View.VISIBLE);
                }
            }else {
                if (ltWiFiAP != null ){
                    ltWiFiAP.setVisibility(View.GONE);
                }
            }
            /*
              BC type
             */
            if (apInfo.getBroadcast() == BROADCAST_SSID_YES){
                rbBcYes.setChecked(true);
            }else if (apInfo.getBroadcast() == BROADCAST_SSID_NO){
                rbBcNo.setChecked(true);
            }
            String ssid = apInfo.getSsid() ;
            System.out.println(TAG+"displayApInfo SSID isEmpty="+ TextUtils.isEmpty(ssid));
            // A null SSID is replaced with "" so that setText gets a string.
            if (TextUtils.isEmpty(ssid)){
                ssid = "";
            }
            etSsid.setText(ssid);
            // Selecting programmatically also fires onItemSelected, which writes the same channel
            // back.
            spChannel.setSelection(apInfo.getChannel(),true);
        }
    }
    /**
     * Each call posts another timeout message. cancelLoading removes all pending ones at once.
     */
    private void showLoading() {
        mHandler.sendEmptyMessageDelayed(WHAT_RESP_TIME_OUT, timeoutMs);
        ltLoading.setVisibility(View.VISIBLE);
    }

    private void cancelLoading() {
        mHandler.removeMessages(WHAT_RESP_TIME_OUT);
        if (ltLoading.getVisibility() == View.VISIBLE) {
            ltLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels the previous toast so that rapid messages replace each other instead of queuing.
     */
    private void showToast(String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Back and Cancel just close the screen. Confirm validates the input, then either sends
     * immediately or defers to the reboot dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_confirm:

                // The limit counts bytes in Android's default UTF-8, not characters. Ten 3-byte
                // CJK characters make 30 bytes and pass; eleven make 33 and are rejected.
                if (etWaterMark.getText().toString().getBytes().length > 30){
                    showToast(getString(R.string.tv_tip_watermark_long));
                    return;
                }
                // With AP mode off, or no AP info, the SSID is not checked; only the plain
                // settings are saved.
                if (recApInfo == null || recApInfo.getStatus() != APModeInfo.AP_MODE_STATUS_ENABLE ) {
                    showLoading();
                }else {
                    if (TextUtils.isEmpty(etSsid.getText())){
                        showToast(getString(R.string.tv_tip_input_cam_ssid));
                        return;
                    }
                    System.out.println(TAG+" SSED LEN="+etSsid.getText().toString().getBytes().length);
                    // SSID limit of 25 UTF-8 bytes, counted the same way as the watermark.
                    if (etSsid.getText().toString().getBytes().length >25 ){
                        showToast(getString(R.string.tv_tip_ssid_long));
                        return;
                    }

                    // is Ap info changed
                    if (isApInfoChanged()){
                        // Records that an AP update is pending. sendData and the SET_MIC case read
                        // this flag, and the dialog sends the data.
                        isApInfoChanged = true ;
                        showApChangeRebootTipDialog();
                        return ;
                    }else {
                        // No AP change: sendData skips setAPStatus and the SET_MIC reply will
                        // close the screen.
                        isApInfoChanged = false ;
                    }

                    showLoading();
                }
                // Runs on every Confirm path that passes validation, except the AP-changed path,
                // which calls sendData from the dialog.
                sendData();
                break;
        }
    }

    /**
     * Field with the same name as the method below. The method recomputes the change; the field
     * remembers the decision for sendData and mHandler.
     */
    private boolean isApInfoChanged ;
    /**
     * The tip text shows the new SSID followed by the suffix of the phone's current Wi-Fi name.
     * Cancel only closes the dialog, leaving the isApInfoChanged field true and sending nothing.
     */
    private void showApChangeRebootTipDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this,R.style.MyDialogStyle);
        final AlertDialog dialog = mBuilder.create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_change_ap_reboot_tip, null);
        Button btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        Button btnCancel  = dialogView.findViewById(R.id.btn_cancel);
        TextView tvTip = dialogView.findViewById(R.id.tv_tip_dev_reboot);
        tvTip.setText(String.format(getString(R.string.tv_tip_dev_reboot) ,etSsid.getText().toString()+ getSSIDEndWith()));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the edited values into recApInfo so that setAPStatus sends them. ssid was
                // filled by isApInfoChanged() during Confirm.
                showLoading();
                recApInfo.setSsid(ssid);
                recApInfo.setChannel(channel);
                recApInfo.setBroadcast(bcStatus);
                sendData();
                dialog.cancel();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(dialogView);
    }

    /**
     * Returns the first underscore followed by six letters or digits in the connected SSID, or ""
     * if there is none. "Cam_A1b2C3" gives "_A1b2C3"; "Cam_12345" has only five characters and
     * gives "".
     */
    private String getSSIDEndWith() {
        String end = "";
        String ssid = getConnectWiFiSsid();
        String reg = "_[A-Za-z0-9]{6}";
        if (ssid !=null){
            Pattern p = Pattern.compile(reg);
            Matcher matcher = p.matcher(ssid);
            if (matcher.find()) {
                end = matcher.group();
            }
        }
        return end;
    }

    /**
     * WifiInfo.getSSID() reports the name in double quotes, which are stripped here. The
     * getWifiState() result is not used.
     */
    private String getConnectWiFiSsid(){
        WifiManager mgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // 获取wifi当前状态
        mgr.getWifiState();
        WifiInfo wifiInfo = mgr.getConnectionInfo();
        String ssid = null;
        if (wifiInfo != null){
            ssid = wifiInfo.getSSID();
        }
        System.out.println(TAG+"getConnectWiFiSsid="+ssid);
        return ssid == null ? null : ssid.replace("\"","");
    }

    /**
     * Also stores the edit-box text into the ssid field as a side effect. Reports a change if the
     * broadcast, SSID or channel differs from the device's values.
     */
    private boolean isApInfoChanged(){
        ssid = etSsid.getText().toString();
        return (recApInfo.getBroadcast() != bcStatus ||!recApInfo.getSsid().equals(ssid)||recApInfo.getChannel() != channel);
    }
    /**
     * Sends LED, IR, watermark, loopback and MIC in that order on a worker thread, then AP
     * settings only if AP mode is enabled and a change was confirmed. Any non-zero return code
     * triggers WHAT_RESP_ERROR.
     */
    private void sendData(){
        new Thread(new Runnable() {
            @Override
            public void run() {

                int l = deviceInfo.getClient().setLEDStatus(ledStatus);
                int i = deviceInfo.getClient().setIRLEDStatus(irStatus);
                int w = deviceInfo.getClient().setWaterMark(etWaterMark.getText().toString().trim());
                int h = deviceInfo.getClient().setLoopStatus(loopStatus);
                int m = deviceInfo.getClient().setMICStatus(micStatus);
                // Stays 0 when the AP step is skipped, so a skipped AP update counts as success in
                // the check below.
                int a = 0 ;
                if (recApInfo!=null){
                    if (recApInfo.getStatus() == APModeInfo.AP_MODE_STATUS_ENABLE){
                        if (isApInfoChanged){
                            a = deviceInfo.getClient().setAPStatus(recApInfo);
                        }
                    }
                }
                System.out.println(TAG+"setAPStatus ret= "+a);

                if (l != 0 || i != 0 || m != 0 || a != 0||w != 0||h != 0) {
                    mHandler.sendEmptyMessage(WHAT_RESP_ERROR);
                }
            }
        }).start();
    }
}
