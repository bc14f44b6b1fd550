/*
 * Lists the settings for one camera and runs each setting as a request–response exchange with that
 * camera's client. Tapping a row either opens another activity or starts a background-thread
 * request, then shows a waiting dialog and queues a timeout message. Replies come back through a
 * single OnSetResponseListener registered in initEvent. That listener stores results in shared
 * fields (envMode, resMode, sVoice, sMotion, setVoiceResp, setMotionResp, newPwd) and posts codes
 * to mHandler, which runs on the main thread and shows dialogs or toasts. The live-view and push
 * flows only work when the paired replies arrive in a fixed order, because the second reply reads
 * the field the first one wrote.
 */
package com.renvovio.newzetta;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.Lancensapp.DataJavaToCpp;
import com.tutk.IOTC.St_SInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The response listener is registered in initEvent and removed in onDestroy. Device replies
 * therefore reach this activity only while it is alive.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key for the list of TimingRecInfo handed to RecordingSettingActivity after the
     * device returns its recording schedule.
     */
    public static final String EXTRA_TIMING_LIST = "Timing";
    private ListView mListView;
    private Button btnBack;
    private TextView tvTitle;
    /**
     * Each row's label resource ID. The click handler switches on these IDs, not on the row index,
     * so reordering the array moves rows without changing what each one does.
     */
    private int items[] = new int[]{
            R.string.tv_share_id,
            R.string.tv_con_setting,
            R.string.tv_rec_setting,
            R.string.tv_change_pwd,
            R.string.tv_live_setting,
            R.string.tv_push_title,
            R.string.tv_cam_setting,
            R.string.tv_format_sd,
            R.string.tv_fw_upgrade,
            R.string.tv_about,
            R.string.tv_delete_cam,
    };
    /**
     * -1 means no device position was passed in; onCreate then finishes at once. Otherwise it
     * indexes App.devices and is passed on to the child activities.
     */
    private int devicePosition = -1;
    private SettingAdapter mAdapter;
    /**
     * Looked up once from App.devices in onCreate. Every request and the response listener go
     * through its client.
     */
    private DeviceInfo deviceInfo;
    private String TAG = "SettingActivity >>>>";
    /**
     * Holds only the most recent waiting dialog, because showWaitDialog replaces the reference on
     * each call. cancelTimeout and the timeout case cancel whichever dialog it points to.
     */
    private AlertDialog waitDialog;
    /**
     * Message codes for mHandler. Background threads and the device listener post these so that UI
     * work runs on the main thread.
     */
    private static final int WHAT_RESP_TIME_OUT = 0;
    private static final int WHAT_RESP_SET_PWD_ERROR = 1;
    private static final int WHAT_MODIFY_PWD_RESP_SUCCESS = 2;
    private static final int WHAT_RESP_GET_ENV = 3;
    private static final int WHAT_RESP_SET_ENV = 4;
    private static final int WHAT_RESP_MODIFY_ERR = 5;
    private static final int WHAT_RESP_GET_AZONE = 6;
    private static final int WHAT_RESP_GET_ERROR = 7;
    private static final int WHAT_RESP_DEVICE_OFFLINE = 8;
    private static final int WHAT_RESP_SET_AZONE = 9;
    private static final int WHAT_RESP_GET_MOTION_TRIGGER = 10;
    private static final int WHAT_RESP_SET_MOTION_TRIGGER = 11;
    private static final int WHAT_RESP_SET_TIMING_RESP = 12;
    private static final int WHAT_RESP_FORMAT_SD_RESP = 13;
    /**
     * Posted when a password change is attempted while the connection mode is not LAN.
     */
    private static final int WHAT_NOT_LAN = 100;
    /**
     * Kept so showToast can cancel the previous toast before showing a new one. Rapid results then
     * replace each other instead of queuing.
     */
    private Toast toast;

    private int envMode = -1;//0:50hz, 1:60hz
    private int resMode = -1;//0:1280,1:640,2:320
    /**
     * Written only in the WHAT_RESP_SET_ENV handler case and read in the WHAT_RESP_SET_AZONE case.
     * Both messages go through the same main-thread queue, so the environment result must be
     * posted first for the check to see it.
     */
    private int setEnvResp = 0;//设置50/60Hz的结果，先于分辨率的结果到达
    /**
     * Set on the main thread when the change is sent and read when the device replies. It is
     * written into deviceInfo only on a result of 0.
     */
    private volatile String newPwd;//设备确认后才保存的新密码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // A missing extra yields -1, which stops the activity before any view or listener is set
        // up.
        devicePosition = getIntent().getIntExtra(MainActivity.EXTRA_DEVICE_POSITION, -1);
        if (devicePosition == -1) {
            System.out.println(TAG + "onCreate >>>>>get Device error");
            finish();
        } else {
            // The position is used as an index into the shared device list, so it must still match
            // the same entry when this runs.
            deviceInfo = App.devices.get(devicePosition);
            initView();
            initEvent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // deviceInfo is null when onCreate finished early. Otherwise the listener is cleared so
        // later client callbacks no longer touch this destroyed activity or its handler.
        if (deviceInfo != null) {
            deviceInfo.getClient().setOnSetResponseListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed here; list rows use the adapter's own listener.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }


    private void initView() {
        mListView = findViewById(R.id.lv_setting);
        btnBack = findViewById(R.id.btn_back);
        tvTitle = findViewById(R.id.tv_title);
        mAdapter = new SettingAdapter();
        mListView.setAdapter(mAdapter);
        tvTitle.setText(R.string.tv_setting);
    }

    private void initEvent() {
        btnBack.setOnClickListener(this);
        // Row clicks dispatch on the label ID at that position. Rows that talk to the device first
        // call checkOnline, which already posts the offline toast on failure. Firmware upgrade,
        // About, share, connection settings and delete go ahead even when the device is offline.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                switch (items[position]) {
                    case R.string.tv_share_id:
                        // Shares the device UID as plain text. No subject or image is passed, so
                        // shareMsg sends a text/plain intent.
                        shareMsg(getString(R.string.tv_share_title), null, deviceInfo.getUid(), null);
                        break;
                    case R.string.tv_con_setting:
                        Intent intent = new Intent(getBaseContext(), ConnectionSettingActivity.class);
                        intent.putExtra(MainActivity.EXTRA_DEVICE_POSITION, devicePosition);
                        intent.putExtra(MainActivity.EXTRA_TITLE, getString(R.string.tv_con_setting));
                        intent.putExtra(MainActivity.EXTRA_ENTRANCE, MainActivity.EXTRA_ENTRANCE_CON);
                        startActivity(intent);
                        break;

                    case R.string.tv_change_pwd:
                        // A password change needs the device online and the connection mode
                        // reported as LAN. An offline device shows the offline toast; any other
                        // mode, including -1 when no session info exists, shows the LAN-only
                        // toast.
                        if (checkOnline() != -1) {
                            if (checkConnectionMode() == Client.CONNECTION_MODE_LAN) {
                                showChangePwdDialog();
                            } else {
                                mHandler.sendEmptyMessage(WHAT_NOT_LAN);
                            }
                        }
                        break;
                    case R.string.tv_live_setting:
                        if (checkOnline() != -1) {
                            initTimeout();
                            // Both modes are reset to -1 first. Values left from an earlier dialog
                            // then can't make a failed fetch look complete when the
                            // WHAT_RESP_GET_AZONE case checks them.
                            envMode = -1;
                            resMode = -1;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The return codes are only logged. The real environment and
                                    // resolution arrive later through onGetEnvResponse and
                                    // onGetAzoneResponse, and the azone reply is the one that
                                    // cancels the timeout.
                                    int i = deviceInfo.getClient().getEnvironment();
                                    int r = deviceInfo.getClient().getAzone();
                                    System.out.println(TAG + ">>i=" + i + ">>r=" + r);
                                    if (i == 0 && r == 0) {
                                        System.out.println(TAG + ">>>>>OnClick live view setting waiting response");
                                    }
                                }
                            }).start();
                        }
                        break;
                    case R.string.tv_rec_setting:
                        if (checkOnline() != -1) {
                            // The schedule arrives later in onGetTimingResp, which cancels this
                            // timeout and opens RecordingSettingActivity.
                            initTimeout();
                            //send command to get timing settings
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    deviceInfo.getClient().getRecTiming();
                                }
                            }).start();


                        }
                        break;
                    case R.string.tv_push_title:
                        if (checkOnline() != -1) {
                            // Reset to -1 so the dialog opens only if both get replies arrive for
                            // this request; a value still at -1 leads to the unknown-error toast.
                            sVoice = -1;
                            sMotion = -1;
                            initTimeout();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    int i = deviceInfo.getClient().getVoiceTrigger();
                                    int r = deviceInfo.getClient().getMotionTrigger();
                                    System.out.println(TAG + ">>i=" + i + ">>r=" + r);
                                    if (i == 0 && r == 0) {
                                        System.out.println(TAG + ">>>>>OnClick live view setting waiting response");
                                    }
                                }
                            }).start();
                        }
                        break;
                    case R.string.tv_cam_setting:
                        // checkOnline returns only 1 or -1, so this has the same effect as the !=
                        // -1 checks used elsewhere.
                        if (checkOnline() == 1) {
                            startCamSettingActivity();
                        }
                        break;
                    case R.string.tv_format_sd:
                        if (checkOnline() != -1) {
                            // Formatting starts only after the user confirms in the dialog; the
                            // 40-second timeout is queued there.
                            showFormatSDDialog();
                        }
                        break;
                    case R.string.tv_fw_upgrade:
                        Intent i = new Intent(getBaseContext(), FirmwareUpgradeActivity.class);
                        startActivity(i);
                        break;
                    case R.string.tv_about:
                        Intent iAbout = new Intent(getBaseContext(), AboutActivity.class);
                        iAbout.putExtra(MainActivity.EXTRA_DEVICE_POSITION, devicePosition);
                        startActivity(iAbout);
                        break;
                    case R.string.tv_delete_cam:
                        // Deletion happens only from the dialog's delete button, which also
                        // finishes this activity.
                        showDeleteDialog();
                        break;
                }
            }
        });
        // One listener serves every request. Each callback tells get replies from set replies by
        // the response type constant and hands its result to mHandler.
        deviceInfo.getClient().setOnSetResponseListener(new Client.OnSetResponseListener() {
            @Override
            public void onSetPwdResponse(int result) {
                cancelTimeout();
                // A negative result means the old password was rejected. A positive result cancels
                // the wait but shows nothing and keeps the stored password unchanged.
                if (result < 0) {
                    mHandler.sendEmptyMessage(WHAT_RESP_SET_PWD_ERROR);
                } else if (result == 0) {
                    // The stored password changes only after the device accepts it.
                    // App.updateDevice then saves the updated deviceInfo.
                    deviceInfo.setPassword(newPwd);
                    App.updateDevice(SettingActivity.this, deviceInfo);
                    mHandler.sendEmptyMessage(WHAT_MODIFY_PWD_RESP_SUCCESS);
                }
            }

            @Override
            public void onGetEnvResponse(int type, int ret) {
                Message msg = new Message();
                // For a get reply, envMode is written here directly, before the message is posted.
                // The WHAT_RESP_GET_AZONE case then finds it set as long as this reply came before
                // the azone reply. A set reply instead carries its result in arg1 to the handler.
                if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP) {//get environment response
                    msg.what = WHAT_RESP_GET_ENV;
                    envMode = ret;
                    System.out.println(TAG + ">>>mode=" + ret);
                } else if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_SET_ENVIRONMENT_RESP) {//set environment response
                    msg.what = WHAT_RESP_SET_ENV;
                    msg.arg1 = ret;
                    System.out.println(TAG + ">>>result=" + ret);
                }
                mHandler.sendMessage(msg);
            }

            @Override
            public void onGetAzoneResponse(int type, int result, int width, int height) {
                // The timeout is cancelled for both get and set azone replies. That makes this the
                // reply that ends the waiting dialog in the live-view flows.
                cancelTimeout();
                if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_GET_AZONE_RESP) {//get azone response
                    // A get succeeds only when result is 1 and the width maps to a known
                    // resolution. checkResolution also stores that mode in resMode as a side
                    // effect, before the handler reads it.
                    if (result == 1 && checkResolution(width, height) >= 0) {
                        mHandler.sendEmptyMessage(WHAT_RESP_GET_AZONE);
                    } else {
                        mHandler.sendEmptyMessage(WHAT_RESP_GET_ERROR);
                    }
                } else if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_SET_AZONE_RESP) {//set azone response
                    Message msg = new Message();
                    msg.what = WHAT_RESP_SET_AZONE;
                    msg.arg1 = result;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onGetVoiceTriggerResp(int type, int result) {
                // The voice reply only stores its value and posts nothing. The dialog is opened
                // from the motion reply, so the voice reply must arrive first for sVoice to be set
                // by then.
                if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_GETAUDIODETECT_RESP) {//get voice trigger response
                    sVoice = result;
                    Log.d(TAG, "onGetVoiceTriggerResp: sVoice=" + sVoice);
                } else if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_SETAUDIODETECT_RESP) {//set voice trigger response
                    setVoiceResp = result;
                }
            }

            @Override
            public void onGetMotionTriggerResp(int type, int result) {
                if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP) {//get motion trigger response
                    sMotion = result;
                    Log.d(TAG, "onGetMotionTriggerResp: sMotion=" + sMotion);
                    // The handler case checks both sVoice and sMotion. If the voice reply has not
                    // come yet, sVoice is still -1 and the user sees the unknown-error toast.
                    mHandler.sendEmptyMessage(WHAT_RESP_GET_MOTION_TRIGGER);
                } else if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_SETMOTIONDETECT_RESP) {//set motion trigger response
                    setMotionResp = result;
                    // The set succeeds only when both the voice and the motion set results are 0.
                    // The voice result must already be stored; otherwise it is still -1 from the
                    // confirm reset and the change is reported as failed.
                    if (setVoiceResp == 0 && setMotionResp == 0) {
                        mHandler.sendEmptyMessage(WHAT_RESP_SET_MOTION_TRIGGER);
                    } else {
                        mHandler.sendEmptyMessage(WHAT_RESP_MODIFY_ERR);
                    }
                }
            }

            @Override
            public void onGetTimingResp(int type, int result, int[] ts) {
                if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_GET_LISTTIMING_RESP) {//get timing response
                    if (result > 0) {
                        cancelTimeout();
                        List<TimingRecInfo> timings = new ArrayList<TimingRecInfo>();
                        // result is the record count and ts is flat, with three ints per record:
                        // mode, start and end. With result 2, ts[0..2] form the first record and
                        // ts[3..5] the second, so ts needs at least 3 × result entries.
                        for (int i = 0; i < result; i++) {
                            TimingRecInfo t = new TimingRecInfo();
                            t.setRecordMode(ts[i * 3]);
                            t.setStartTime(ts[i * 3 + 1]);
                            t.setEndTime(ts[i * 3 + 2]);
                            timings.add(t);
                        }
                        startRecActivity(timings);
                    } else {
                        // A count of 0 or less is treated as a failed fetch and shows the
                        // unknown-error toast.
                        cancelTimeout();
                        mHandler.sendEmptyMessage(WHAT_RESP_GET_ERROR);
                    }
                } else if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_SET_LISTTIMING_RESP) {//set timing response
                    // The result is handed to the handler as-is; 0 means success there. No timeout
                    // is cancelled on this path.
                    Message msg = new Message();
                    msg.what = WHAT_RESP_SET_TIMING_RESP;
                    msg.arg1 = result;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFormatSDResp(int result) {
                // The device's format result goes to the handler in arg1, where 0 means success
                // and the case also cancels the 40-second timeout.
                Message msg = new Message();
                msg.arg1 = result;
                msg.what = WHAT_RESP_FORMAT_SD_RESP;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Returns 1 when the client status is online and -1 otherwise. The -1 case already queues the
     * offline toast, so callers only need to skip their action.
     */
    private int checkOnline() {
        int i = 1;
        if (deviceInfo.getClient().status != Client.STATUS_ONLINE) {
            mHandler.sendEmptyMessage(WHAT_RESP_DEVICE_OFFLINE);
            i = -1;
        }
        return i;
    }

    //connection mode
    private int checkConnectionMode() {
        // Returns the session mode reported by the client, or -1 when there is no session info
        // yet; callers compare it with Client.CONNECTION_MODE_LAN.
        St_SInfo sInfo = deviceInfo.getClient().getSInfo();
        int mode = -1;
        if (sInfo != null) {
            System.out.println(TAG + ">>>>mode=" + sInfo.Mode);
            mode = sInfo.Mode;
        }
        return mode;
    }


    private void startCamSettingActivity() {
        Intent intent = new Intent(this, CamSettingActivity.class);
        intent.putExtra(MainActivity.EXTRA_DEVICE_POSITION, devicePosition);
        startActivity(intent);
    }

    private void startRecActivity(List<TimingRecInfo> timings) {
        Intent iRec = new Intent(getBaseContext(), RecordingSettingActivity.class);
        iRec.putExtra(MainActivity.EXTRA_DEVICE_POSITION, devicePosition);
        // The list is sent as a Serializable extra, which passes a serialized copy to
        // RecordingSettingActivity.
        iRec.putExtra(EXTRA_TIMING_LIST, (Serializable) timings);
        startActivity(iRec);
    }

    /**
     * Removes any pending timeout message and closes the current waiting dialog. This keeps a late
     * timeout toast from appearing after a reply already arrived.
     */
    private void cancelTimeout() {
        mHandler.removeMessages(WHAT_RESP_TIME_OUT);
        if (waitDialog != null) {
            waitDialog.cancel();
        }
    }

    /**
     * Shows the waiting dialog and queues WHAT_RESP_TIME_OUT after timeoutMs. If no reply cancels
     * it first, the dialog closes with a timeout toast.
     */
    private void initTimeout() {
        showWaitDialog();
        mHandler.sendEmptyMessageDelayed(WHAT_RESP_TIME_OUT, timeoutMs);
    }

    /**
     * Same as initTimeout, but the window is formatSDMs (40 s) instead of 8 s.
     */
    private void initFormatSDTimeout() {
        showWaitDialog();
        mHandler.sendEmptyMessageDelayed(WHAT_RESP_TIME_OUT, formatSDMs);
    }

    /**
     * Delays in milliseconds: 8 × 1000 = 8000 for normal requests and 40 × 1000 = 40000 for
     * formatting the SD card.
     */
    private int timeoutMs = 8 * 1000;
    private int formatSDMs = 40 * 1000;

    /**
     * A Handler built without an explicit Looper binds to the thread that creates it, here the
     * main thread building the activity. Posts from worker threads and device callbacks are
     * therefore handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_RESP_TIME_OUT:
                    if (waitDialog != null) {
                        waitDialog.cancel();
                    }
                    showToast(getString(R.string.tv_tip_get_timeout));
                    break;
                case WHAT_RESP_SET_PWD_ERROR:
                    showToast(getString(R.string.tv_old_pwd_err));
                    break;
                case WHAT_MODIFY_PWD_RESP_SUCCESS:
                    showToast(getString(R.string.tv_modify_success));
                    break;
                case WHAT_RESP_MODIFY_ERR:
                    // Sent when a send call fails at once, so the pending timeout and waiting
                    // dialog are cleared before the failure toast.
                    cancelTimeout();
                    showToast(getString(R.string.tv_modify_failed));
                    break;
                case WHAT_RESP_GET_AZONE:
                    // Both values must be known, -1 meaning not received. For example, env 0 with
                    // width 640 opens the dialog with 50 Hz and HD selected; a width of 1920 never
                    // reaches here because it fails in checkResolution.
                    if (envMode >= 0 && resMode >= 0) {
                        showLiveSettingDialog();
                    } else {
                        showToast(getString(R.string.tv_unknown_err));
                    }
                    break;
                case WHAT_RESP_GET_ERROR:
                    showToast(getString(R.string.tv_unknown_err));
                    break;
                case WHAT_RESP_DEVICE_OFFLINE:
                    showToast(getString(R.string.tv_tip_device_offline));
                    break;
                case WHAT_RESP_SET_ENV:
                    // Only stores the set-environment result; the toast waits for the azone reply,
                    // which reads this value.
                    setEnvResp = msg.arg1;
                    break;
                case WHAT_RESP_SET_AZONE:
                    // The live-view change is reported as successful only if both the resolution
                    // result in arg1 and the earlier environment result are non-negative.
                    if (msg.arg1 >= 0 && setEnvResp >= 0) {
                        showToast(getString(R.string.tv_modify_success));
                    } else {
                        showToast(getString(R.string.tv_modify_failed));
                    }
                    break;
                case WHAT_RESP_GET_MOTION_TRIGGER:
                    cancelTimeout();
                    // Reaching here means the motion reply arrived; the voice value must also have
                    // been stored for the dialog to open.
                    if (sVoice >= 0 && sMotion >= 0) {
                        showPushDialog();
                    } else {
                        showToast(getString(R.string.tv_unknown_err));
                    }
                    break;
                case WHAT_RESP_SET_MOTION_TRIGGER:
                    cancelTimeout();
                    showToast(getString(R.string.tv_modify_success));
                    break;
                case WHAT_RESP_SET_TIMING_RESP:
                    // Only 0 counts as success for the schedule update; any other code shows the
                    // failure toast.
                    if (msg.arg1 == 0) {
                        showToast(getString(R.string.tv_modify_success));
                    } else {
                        showToast(getString(R.string.tv_modify_failed));
                    }
                    break;
                case WHAT_RESP_FORMAT_SD_RESP:
                    cancelTimeout();
                    if (msg.arg1 == 0) {
                        showToast(getString(R.string.tv_tip_format_success));
                    } else {
                        showToast(getString(R.string.tv_tip_format_failed));
                    }
                    break;
                case WHAT_NOT_LAN:
                    showToast(getString(R.string.tv_tip_change_in_lan));
                    break;
            }
        }
    };


    /**
     * Presents items as a list and forwards row taps to the OnItemClickListener set by initEvent,
     * passing the row index.
     */
    private class SettingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            private TextView tvName;
        }

        private OnItemClickListener listener;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            // A new row view is inflated only when none is recycled. A recycled view already holds
            // its ViewHolder in its tag, so the label lookup is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.item_activity_setting_list, null);
                viewHolder.tvName = convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvName.setText(getString(items[position]));
            // A new click listener is attached on every bind so that a recycled view reports its
            // current position, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            return convertView;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Callback for row taps, given the row index into items.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    /**
     * Sensitivity codes sent to the device: 5 is shown as low, 3 as medium and 2 as high. When a
     * trigger is switched off, 0 is sent.
     */
    private static final int LOW_TRIGGER_SENSITIVITY = 5;
    private static final int DEFAULT_TRIGGER_SENSITIVITY = 3;
    private static final int HIGH_TRIGGER_SENSITIVITY = 2;
    /**
     * Values last read from the device, where -1 means not received and 0 means off. The set
     * results start at -1 and are reset before each send so that an earlier result can't pass the
     * success check.
     */
    private int sVoice = -1;
    private int sMotion = -1;
    private int setVoiceResp = -1;
    private int setMotionResp = -1;


    private void showFormatSDDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_format_micro_sd_card, null);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the 40-second wait before the request goes out, so a quick reply can
                // still cancel it.
                initFormatSDTimeout();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int ret = deviceInfo.getClient().formatSD(DataJavaToCpp.AVIOCTRL_FORMAT_STORAGE_INDEX_SDCARD);
                        // Only an immediate send failure is reported here; the real outcome
                        // arrives in onFormatSDResp.
                        if (ret < 0) {
                            mHandler.sendEmptyMessage(WHAT_RESP_MODIFY_ERR);
                        }
                    }
                }).start();

                dialog.cancel();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
        // The custom layout is set after show(), so it replaces the content AlertDialog installs
        // when it is first shown.
        dialog.setContentView(view);
    }

    //show live view setting dialog
    private RadioButton rb50Hz;
    /**
     * These view fields point to the live-view dialog's widgets and are reassigned each time the
     * dialog is built.
     */
    private RadioButton rb60Hz;
    private RadioButton rbUltraClear;
    private RadioButton rbHD;
    private RadioButton rbSmooth;
    private RadioGroup rgCondition;
    private RadioGroup rgResolution;

    /**
     * Opens with the device's current resolution and lighting mode pre-checked. Radio changes
     * write straight into resMode and envMode, and confirm sends both to the device.
     */
    private void showLiveSettingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_live_view_setting, null);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        rgCondition = view.findViewById(R.id.rg_lighting_condition);
        rgResolution = view.findViewById(R.id.rg_resolution);
        rb50Hz = view.findViewById(R.id.rb_50hz);
        rb60Hz = view.findViewById(R.id.rb_60hz);
        rbUltraClear = view.findViewById(R.id.rb_ultra_clear);
        rbHD = view.findViewById(R.id.rb_hd);
        rbSmooth = view.findViewById(R.id.rb_smooth);
        // An unknown resMode leaves every resolution option unchecked, but that can't happen here
        // because the dialog only opens when resMode is at least 0.
        if (resMode == Client.RESOLUTION_MODE_ULTRA_CLEAR) {
            rbUltraClear.setChecked(true);
        } else if (resMode == Client.RESOLUTION_MODE_HD) {
            rbHD.setChecked(true);
        } else if (resMode == Client.RESOLUTION_MODE_SMOOTH) {
            rbSmooth.setChecked(true);
        }
        if (envMode == DataJavaToCpp.AVIOCTRL_ENVIRONMENT_INDOOR_50HZ) {
            rb50Hz.setChecked(true);
        } else if (envMode == DataJavaToCpp.AVIOCTRL_ENVIRONMENT_INDOOR_60HZ) {
            rb60Hz.setChecked(true);
        }
        // Selections update the shared fields right away, so cancelling the dialog after a change
        // still leaves the new values in envMode and resMode. The next fetch resets them to -1.
        rgCondition.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_50hz:
                        envMode = DataJavaToCpp.AVIOCTRL_ENVIRONMENT_INDOOR_50HZ;
                        break;
                    case R.id.rb_60hz:
                        envMode = DataJavaToCpp.AVIOCTRL_ENVIRONMENT_INDOOR_60HZ;
                        break;
                }
            }
        });
        rgResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_ultra_clear:
                        resMode = Client.RESOLUTION_MODE_ULTRA_CLEAR;
                        break;
                    case R.id.rb_hd:
                        resMode = Client.RESOLUTION_MODE_HD;
                        break;
                    case R.id.rb_smooth:
                        resMode = Client.RESOLUTION_MODE_SMOOTH;
                        break;
                }
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTimeout();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Environment is sent before resolution. A negative return from either
                        // send posts the failure at once; otherwise the two replies are combined
                        // in the WHAT_RESP_SET_AZONE case.
                        int i = deviceInfo.getClient().setEnvironment(envMode);
                        int r = deviceInfo.getClient().setResolution(resMode);
                        if (i < 0 || r < 0) {
                            mHandler.sendEmptyMessage(WHAT_RESP_MODIFY_ERR);
                        }
                    }
                }).start();
                dialog.cancel();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });
        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * Maps the reported width alone to a resolution mode, stores it in resMode and returns it;
     * height is not checked. For example, 1280 × 720 gives ULTRA_CLEAR, 640 gives HD, 320 gives
     * SMOOTH, and any other width gives -1.
     */
    private int checkResolution(int width, int height) {
        resMode = -1;
        if (width == 1280) {
            resMode = Client.RESOLUTION_MODE_ULTRA_CLEAR;
        } else if (width == 640) {
            resMode = Client.RESOLUTION_MODE_HD;
        } else if (width == 320) {
            resMode = Client.RESOLUTION_MODE_SMOOTH;
        }
        return resMode;
    }

    /**
     * Builds the push dialog from sVoice and sMotion. The choices are held in local one-element
     * arrays until confirm; the notify-enable switch is saved locally and the two trigger values
     * are sent to the device.
     */
    private void showPushDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_push_notification_setting_activity, null);
        CustomSwitchView svVoice = view.findViewById(R.id.sv_voice);
        CustomSwitchView svMotion = view.findViewById(R.id.sv_motion);
        CustomSwitchView svEnable = view.findViewById(R.id.sv_notify_enable);

        final RadioGroup rgMotion = view.findViewById(R.id.rg_motion);
        final RadioGroup rgVoice = view.findViewById(R.id.rg_voice);
        final RadioButton rbMotionHigh = view.findViewById(R.id.rb_motion_high);
        final RadioButton rbMotionMed = view.findViewById(R.id.rb_motion_med);
        final RadioButton rbMotionLow = view.findViewById(R.id.rb_motion_low);
        final RadioButton rbVoiceHigh = view.findViewById(R.id.rb_voice_high);
        final RadioButton rbVoiceMed = view.findViewById(R.id.rb_voice_med);
        final RadioButton rbVoiceLow = view.findViewById(R.id.rb_voice_low);

        // One-element arrays let the anonymous listeners change the values while the captured
        // locals stay final. The fields sVoice and sMotion keep the device's values untouched
        // until the next fetch.
        final int[] sV = new int[]{sVoice};
        final int[] sM = new int[]{sMotion};
        svEnable.setChecked(DeviceManger.getNotifyEnable(getBaseContext(), deviceInfo.getUid()));

        // Any positive value counts as on. 5 checks low and 3 checks medium; any other positive
        // value, including 2, checks high. A value of 0 hides the sensitivity group.
        if (sVoice > 0) {
            svVoice.setChecked(true);
            rgVoice.setVisibility(View.VISIBLE);
            if (sVoice == LOW_TRIGGER_SENSITIVITY) {
                rbVoiceLow.setChecked(true);
            } else if (sVoice == DEFAULT_TRIGGER_SENSITIVITY) {
                rbVoiceMed.setChecked(true);
            } else {
                rbVoiceHigh.setChecked(true);
            }
        } else {
            svVoice.setChecked(false);
            rgVoice.setVisibility(View.GONE);
        }
        if (sMotion > 0) {
            rgMotion.setVisibility(View.VISIBLE);
            svMotion.setChecked(true);
            if (sMotion == LOW_TRIGGER_SENSITIVITY) {
                rbMotionLow.setChecked(true);
            } else if (sMotion == DEFAULT_TRIGGER_SENSITIVITY) {
                rbMotionMed.setChecked(true);
            } else {
                rbMotionHigh.setChecked(true);
            }
        } else {
            rgMotion.setVisibility(View.GONE);
            svMotion.setChecked(false);
        }
        // Turning a trigger on always resets it to medium (3). Turning it off sends 0 and hides
        // its sensitivity choices.
        svMotion.setOnStatusChangedListener(new CustomSwitchView.OnStatusChangedListener() {
            @Override
            public void onStatusChanged(boolean isOpen) {
                if (isOpen) {
                    rgMotion.setVisibility(View.VISIBLE);
                    rbMotionMed.setChecked(true);
                    sM[0] = DEFAULT_TRIGGER_SENSITIVITY;
                } else {
                    rgMotion.setVisibility(View.GONE);
                    sM[0] = 0;
                }
            }
        });


        svVoice.setOnStatusChangedListener(new CustomSwitchView.OnStatusChangedListener() {
            @Override
            public void onStatusChanged(boolean isOpen) {
                if (isOpen) {
                    rgVoice.setVisibility(View.VISIBLE);
                    rbVoiceMed.setChecked(true);
                    sV[0] = DEFAULT_TRIGGER_SENSITIVITY;
                } else {
                    rgVoice.setVisibility(View.GONE);
                    sV[0] = 0;
                }
            }
        });
        // Checked IDs map back to codes: high gives 2, medium gives 3, and any other ID falls
        // through to low, 5.
        rgMotion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_motion_high) {
                    sM[0] = HIGH_TRIGGER_SENSITIVITY;
                } else if (checkedId == R.id.rb_motion_med) {
                    sM[0] = DEFAULT_TRIGGER_SENSITIVITY;
                } else {
                    sM[0] = LOW_TRIGGER_SENSITIVITY;
                }
            }
        });
        rgVoice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_voice_high) {
                    sV[0] = HIGH_TRIGGER_SENSITIVITY;
                } else if (checkedId == R.id.rb_voice_med) {
                    sV[0] = DEFAULT_TRIGGER_SENSITIVITY;
                } else {
                    sV[0] = LOW_TRIGGER_SENSITIVITY;
                }
            }
        });

        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both set results are cleared before sending, so only replies to this confirm can
                // add up to success in onGetMotionTriggerResp.
                setVoiceResp = -1;
                setMotionResp = -1;
                // The notification switch is stored on the phone under the device UID and is not
                // sent to the camera.
                DeviceManger.setNotifyEnable(getBaseContext(), deviceInfo.getUid(), svEnable.isChecked());
                initTimeout();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Voice is set before motion, matching the order onGetMotionTriggerResp
                        // expects when it checks setVoiceResp.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int i = deviceInfo.getClient().setVoiceTrigger(sV[0]);
                                int r = deviceInfo.getClient().setMotionTrigger(sM[0]);
                                if (i < 0 || r < 0) {
                                    mHandler.sendEmptyMessage(WHAT_RESP_MODIFY_ERR);
                                }
                            }
                        }).start();
                    }
                }).start();
                dialog.cancel();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
        dialog.setContentView(view);
    }

    private void showChangePwdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_change_password, null);
        final EditText etOld = view.findViewById(R.id.et_old_pwd);
        final EditText etNew = view.findViewById(R.id.et_new_pwd);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String oldP = etOld.getText().toString();
                final String newP = etNew.getText().toString();
                if (TextUtils.isEmpty(oldP)) {
                    showToast(getString(R.string.tv_tip_input_old_pwd));
                } else if (TextUtils.isEmpty(newP)) {
                    showToast(getString(R.string.tv_tip_input_new_pwd));
                } else {
                    // The limit is on bytes, not characters, using the platform default charset
                    // (UTF-8 on Android). Eleven 3-byte characters make 33 bytes and are rejected,
                    // while 32 ASCII characters pass.
                    if (oldP.getBytes().length > 32) {
                        showToast(getString(R.string.tv_old_pwd_too_long));
                    } else if (newP.getBytes().length > 32) {
                        showToast(getString(R.string.tv_new_pwd_too_long));
                    } else {
                        initTimeout();
                        // The new password is stored before the request thread starts, so
                        // onSetPwdResponse can read it as soon as the device accepts the change.
                        newPwd = newP;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int i = deviceInfo.getClient().changePwd(oldP, newP);
                                System.out.println(TAG + ">>>>>i=" + i);
                                if (i != 0) {
                                    mHandler.sendEmptyMessage(WHAT_RESP_MODIFY_ERR);
                                }
                            }
                        }).start();
                        dialog.cancel();
                    }
                }
            }
        });
        dialog.show();
        dialog.setContentView(view);
        // Clearing these window flags lets the EditTexts in the custom view take focus and bring
        // up the soft keyboard; the soft input mode then shows the keyboard as the dialog opens.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Each call creates a new waiting dialog that can't be dismissed by touching outside it. Only
     * the latest one is kept in waitDialog for cancelTimeout.
     */
    private void showWaitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StyleMoreDialogStyle);
        waitDialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_setting_waiting, null);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
        waitDialog.setContentView(view);
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete_cam, null);
        Button btnDelete = view.findViewById(R.id.btn_delete);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device is removed before the toast and finish() run, so the previous screen
                // sees the shortened device list.
                deleteDevice();
                showToast(getString(R.string.tv_tip_delete_success));
                dialog.cancel();
                SettingActivity.this.finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
        dialog.setContentView(view);
    }

    /**
     * Client teardown runs on a worker thread, while the list entry and the saved record are
     * removed right away on the caller's thread. The saved record is deleted by UID, and the
     * in-memory entry by the position this activity was opened with.
     */
    private void deleteDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deviceInfo.getClient().deInitClient();
            }
        }).start();
        App.devices.remove(devicePosition);
        DeviceManger.deleteDevice(getBaseContext(), deviceInfo.getUid());
    }

    /**
     * Cancelling the previous toast first means only the newest message stays on screen.
     */
    private void showToast(String s) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        toast.show();
    }


    /**
     * Sends a share intent through the system chooser titled activityTitle. The subject and text
     * extras are always set, even when null.
     */
    public void shareMsg(String activityTitle, String msgTitle, String msgText, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // With no image path the share is plain text. A path to an existing regular file is
        // attached as a PNG stream via a file Uri.
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain");
        } else {
            File f = new File(imgPath);
            if (f.exists() && f.isFile()) {
                intent.setType("image/png");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        // NEW_TASK is set on the inner intent, which the chooser wraps before it is started from
        // this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, activityTitle));
    }

}
