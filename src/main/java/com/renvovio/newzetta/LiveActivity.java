/*
 * Shows a live video stream from one device chosen by list position, draws it through an OpenGL
 * renderer, plays its audio, and lets the user record, take a photo or flip the picture on the
 * device. Device callbacks arrive on other threads and are forwarded as messages to mHandler,
 * which does all view work on the main thread, while device commands run on new worker threads.
 * Order matters across the lifecycle: onResume schedules a stream start that waits until the
 * previous stop has finished, and onPause saves a snapshot and then stops the stream and the
 * network quality timer. A second handler hides the landscape control bar after a delay. A touch
 * listener turns vertical swipes on the left half of the video into brightness changes and on the
 * right half into volume changes.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.Lancensapp.DataJavaToCpp;
import com.renvovio.Lancensapp.JNIInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener, so the back, record, photo and flip buttons all go
 * through onClick and are told apart by view id.
 */
public class LiveActivity extends Activity implements View.OnClickListener {
    private String TAG = "LiveActivity >>>>>>>>>";
    /**
     * What codes for mHandler; each background callback posts one of these so that its UI work
     * runs on the main thread.
     */
    private static final int WHAT_START_STREAM_SUCCESS = 0;
    private static final int WHAT_GET_DEV_STATUS = 1;
    private static final int WHAT_VIDEO_PLAY = 2;
    private static final int WHAT_START_VIDEO_DELAY = 3;
    private static final int WHAT_GET_FRAME_DELAY = 4;
    private static final int WHAT_DEVICE_OFFLINE = 5;
    private static final int WHAT_ON_GET_FRAME = 6;
    private static final int WHAT_UPDATE_NET_QUALITY = 7;
    private Button btnBack, btnRec, btnTakePhoto, btnTurn;
    private LinearLayout ltTitle, ltCamInfo, ltControl;
    private GLSurfaceView mLiveView;
    private GLFrameRenderer renderer;
    private GLFrameRenderer.OnVideoPlayListener onVideoPlayListener;
    /**
     * Index into App.devices read from the launching intent; -1 means the extra was absent.
     */
    private int position;
    private ProgressBar pbLoading;
    private TextView tvTitle, tvCharge, tvNetQua;
    private DeviceInfo deviceInfo;
    /**
     * Same index is passed to startIpcamStream and to the native snapshot call, so the saved
     * picture comes from the stream that was started.
     */
    private int decodePosition = 0;
    private RelativeLayout rtVideo, rootView;
    private DisplayMetrics dm;
    /**
     * Orientation when the activity was created; dm is measured only then, so the layout code
     * swaps widthPixels and heightPixels when the current orientation differs from this one.
     */
    private int deOrientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean isLandscape = false;
    /**
     * Filled in by checkStopStreamIsOver; startVideo and cancelVideo use it and do nothing while
     * it is null.
     */
    private Client client;
    private AudioPlayer mPlayer;
    /**
     * Set in onPause so that a late frame message does not start the network quality timer again
     * while the activity is paused.
     */
    private boolean isOnPause = false;
    private int width, height;
    private SoundPool soundPool;
    private AudioManager mAudioManager;
    /**
     * Wait before the next start attempt: 1000 ms while the previous stop is still pending, 0 ms
     * once it has finished, as set by checkStopStreamIsOver.
     */
    private int delayVideoMs = 1000;
    /**
     * Length of one network quality window; the number of frames received in each 4000 ms window
     * decides the quality level.
     */
    private int checkNetTimeMs = 4*1000;
    /**
     * Latest device status; each status message replaces it, and onClick also edits it when the
     * user toggles record or flip, so the buttons follow the request before the device answers.
     */
    private DevStatusInfo info;
    // 处理设备状态、视频播放、掉线和网络质量相关的消息
    private Handler mHandler = new Handler() {
        // Runs on the main thread, which is why every device callback sends a message here instead
        // of touching views directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The status travels as a Serializable in the bundle under KEY_DEV_STATUS_INFO; it
                // replaces info before the views are refreshed.
                case WHAT_GET_DEV_STATUS:
                    Bundle b = msg.getData();
                    info = (DevStatusInfo) b.getSerializable(KEY_DEV_STATUS_INFO);
                    notifyChangeStatus(info);
                    break;
                case WHAT_VIDEO_PLAY:
                    if (pbLoading.getVisibility() == View.VISIBLE) {
                        pbLoading.setVisibility(View.GONE);
                    }
                    break;
                case WHAT_START_VIDEO_DELAY:
                    // 保证停止流成功后才开启直播
                    System.out.println(TAG + "Handler WHAT_START_VIDEO_DELAY" + checkStopStreamIsOver());
                    // While the stop is not over, checkStopStreamIsOver has just set delayVideoMs
                    // to 1000, so this message reposts itself once a second until the stop
                    // completes.
                    if (!checkStopStreamIsOver()) {
                        mHandler.sendEmptyMessageDelayed(WHAT_START_VIDEO_DELAY, delayVideoMs);
                    } else {
                        startVideo();
                    }
                    break;
                case WHAT_GET_FRAME_DELAY:
                    // Arrives 800 ms after a frame callback and turns the renderer's frame flag
                    // back on.
                    renderer.setGetFrameAble(true);
                    break;
                case WHAT_DEVICE_OFFLINE:
                    showToast(getString(R.string.tv_tip_device_offline));
                    showTipDevOfflineDialog();
                    break;
                case WHAT_ON_GET_FRAME:
                    // frameNum is -1 before the first frame and after cancelNetQua; the first
                    // frame after that sets it to 0 and starts the quality timer, which reads and
                    // clears the count at each tick.
                    if (frameNum < 0 && !isOnPause) {
                        frameNum = 0;
                        createCheckNetTimer();
                    }
                    frameNum++;
                    break;
                case WHAT_UPDATE_NET_QUALITY:
                    displayNetQuality(msg.arg1);
                    break;
            }
        }
    };
    private static final String KEY_DEV_STATUS_INFO = "devStatusInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        // Falls back to -1 when the intent has no position; initView checks for that value.
        position = getIntent().getIntExtra(MainActivity.EXTRA_DEVICE_POSITION, -1);
        initView();
        initEvent();
        // The starting orientation picks the first layout; later changes go through
        // onConfigurationChanged.
        deOrientation = getResources().getConfiguration().orientation;
        if (deOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscapeView();
        } else {
            showPortraitView();
        }
        System.out.println(TAG + "onCreate >>>>>>>>>");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Screen stays on only while the activity is in the foreground; onPause clears the same
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isOnPause = false;
        // Schedules a new stream start on every resume, because onPause always stops the stream.
        initData();
        mPlayer.rePlay();
        System.out.println(TAG + "onResume >>>>>>>>>");
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isOnPause = true;
        System.out.println(TAG + "onPause >>>>>>>>>");
        // 保存截图，不在主线程中执行
        if (renderer.getVideoWidth() > 0 && renderer.getVideoHeight() > 0) {
            // A snapshot is taken only when the renderer reports a decoded size, so nothing is
            // written if no frame was ever shown.
            savePicture();
        }
        // Stopping the stream here is why the next onResume must wait for isStopVideoOver before
        // starting again.
        cancelVideo();
        cancelNetQua();

    }

    /**
     * Stops the quality timer, resets the label to its bare prefix and sets frameNum to -1, so the
     * next received frame starts a fresh timer.
     */
    private void cancelNetQua(){
        if (timer != null) {
            timer.cancel();
            timer = null;
            System.out.println(TAG + "cancelNetQua>>>");
        }
        if(tvNetQua!=null){
            tvNetQua.setText(getString(R.string.tv_network_quality));
        }
        frameNum = -1;

    }
    /**
     * Releases the audio player and sound pool, then clears the three client listeners so later
     * callbacks from the device client no longer reach this activity's handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.stopPlay();
        }
        soundPool.release();
        deviceInfo.getClient().setOnDevStatusChangeListener(null);
        deviceInfo.getClient().setOnGetLiveStatusListener(null);
        deviceInfo.getClient().setOnGetFrameListener(null);
    }

    private void initView() {
        // Screen size is measured once here and reused by both layout methods.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Without a position there is no device to show, so the activity closes itself.
        if (position == -1) {
            System.out.println(TAG + "onCreate >>>>>get Device error");
            finish();
        } else {
            // App.devices is indexed by the position passed from the device list.
            deviceInfo = App.devices.get(position);
            btnBack = findViewById(R.id.btn_back);
            tvTitle = findViewById(R.id.tv_title);
            tvTitle.setText(deviceInfo.getName());
            btnRec = findViewById(R.id.btn_rec);
            btnTakePhoto = findViewById(R.id.btn_take_photo);
            btnTurn = findViewById(R.id.btn_turn);
            tvCharge = findViewById(R.id.tv_charge);
            tvNetQua = findViewById(R.id.tv_net_quality);
            rtVideo = findViewById(R.id.rt_video);
            pbLoading = findViewById(R.id.pb_loading);
            ltTitle = findViewById(R.id.lt_title);
            ltCamInfo = findViewById(R.id.lt_cam_info);
            rootView = findViewById(R.id.rt_root);
            ltControl = findViewById(R.id.lt_control_btn);
            System.out.println(TAG + " getPosition >>> =" + position);
            // setRec and setPhoto play sound IDs 1, 2 and 3, which match the record start, record
            // stop and shoot sounds in this load order.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            soundPool.load(this, R.raw.a_rec_start, 1);
            soundPool.load(this, R.raw.a_rec_stop, 2);
            soundPool.load(this, R.raw.a_shoot, 3);
            mLiveView = findViewById(R.id.gl_live);
            // post runs after layout, so getWidth and getHeight return the laid-out size here
            // rather than 0.
            mLiveView.post(new Runnable() {
                @Override
                public void run() {
                    width = mLiveView.getWidth();
                    height = mLiveView.getHeight();
                    System.out.println(TAG + "onCreate() width=" + width + ">>height=" + height);
                }
            });
            // The renderer calls this when playback begins; the message hides the loading spinner
            // on the main thread.
            onVideoPlayListener = new GLFrameRenderer.OnVideoPlayListener() {
                @Override
                public void onPlayStart() {
                    mHandler.sendEmptyMessage(WHAT_VIDEO_PLAY);
                }
            };

            renderer = new GLFrameRenderer(onVideoPlayListener, mLiveView, dm, 0);
            // The OpenGL ES 2 context has to be requested before setRenderer is called.
            mLiveView.setEGLContextClientVersion(2);
            mLiveView.setRenderer(renderer);
            // The renderer gets the real view size only after layout, for the same reason as the
            // post above.
            mLiveView.post(new Runnable() {
                @Override
                public void run() {
                    renderer.updateWidthHeight(mLiveView.getWidth(),
                            mLiveView.getHeight());

                }
            });
            // One audio player lives for the whole activity: onResume and startVideo resume it,
            // cancelVideo pauses it and onDestroy stops it.
            mPlayer = new AudioPlayer();
            mPlayer.start();
            info = new DevStatusInfo();
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Seeding volume from the current music stream level makes the key and swipe
            // adjustments start from the real level.
            volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    private void initEvent() {
        btnBack.setOnClickListener(this);
        btnRec.setOnClickListener(this);
        btnTakePhoto.setOnClickListener(this);
        btnTurn.setOnClickListener(this);
        mLiveView.setOnTouchListener(new OnSurfaceViewTouchListener());
        // Any status other than online removes this listener first, so the offline toast and
        // dialog appear only once for this registration.
        deviceInfo.getClient().setOnDevStatusChangeListener(new Client.OnDevStatusChangeListener() {
            @Override
            public void onDevStatusChange(int status, String uid) {
                if (status != Client.STATUS_ONLINE) {
                    deviceInfo.getClient().setOnDevStatusChangeListener(null);
                    mHandler.sendEmptyMessage(WHAT_DEVICE_OFFLINE);
                }
            }
        });
        deviceInfo.getClient().setOnGetLiveStatusListener(new Client.OnGetLiveStatusListener() {

            @Override
            public void onGetLiveStatus(int result, DevStatusInfo info) {
                // Only results above 0 carry a status worth showing; other results are dropped.
                if (result > 0) {
                    Message msg = new Message();
                    msg.what = WHAT_GET_DEV_STATUS;
                    Bundle b = new Bundle();
                    b.putSerializable(KEY_DEV_STATUS_INFO, info);
                    msg.setData(b);
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onGetTimeZone(int type, TimeZoneInfo info) {
                /**
                 * 判断setting， 0x03A1 get timezone setting
                 */
                if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP) {
                    // Offsets are compared in minutes, as built by getTimeZone; a mismatch sends
                    // the phone's zone to the device, and a match sends the clock straight away.
                    if (info.getOffSet() != getTimeZone().getOffSet()) {
                        updateTimeZone();
                    } else {
                        updateSysTime();
                    }
                } else if (type == DataJavaToCpp.IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP) {
                    updateSysTime();
                }
            }
        });
        deviceInfo.getClient().setOnGetFrameListener(new Client.OnGetFrameListener() {

            // Called once per received frame on the client's thread; each call counts the frame
            // and schedules one more frame flag re-enable 800 ms later.
            @Override
            public void onGetFrame() {

                mHandler.sendEmptyMessage(WHAT_ON_GET_FRAME);
                mHandler.sendEmptyMessageDelayed(WHAT_GET_FRAME_DELAY, 800);

            }
        });
    }

    /**
     * checkStopStreamIsOver sets delayVideoMs before the message is posted, so the first start
     * attempt waits 0 ms if the stop is already over and 1000 ms otherwise.
     */
    private void initData() {
        checkStopStreamIsOver();
        mHandler.sendEmptyMessageDelayed(WHAT_START_VIDEO_DELAY, delayVideoMs);

    }

    /**
     * Refreshes client from deviceInfo and reports whether the previous stopIpcamStream has
     * completed, updating delayVideoMs as a side effect; it returns false when there is no device
     * or no client.
     */
    private boolean checkStopStreamIsOver() {
        boolean isOver = false;
        if (deviceInfo != null) {
            client = deviceInfo.getClient();
            if (client != null) {
                if (!client.isStopVideoOver()) {
                    delayVideoMs = 1000;
                    isOver = false;
                } else {
                    delayVideoMs = 0;
                    isOver = true;
                }
            }
        }
        return isOver;
    }

    /**
     * Sends the phone's current time to the device on a worker thread; the result is only logged.
     */
    private void updateSysTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = deviceInfo.getClient().setSysTime(Calendar.getInstance());
                System.out.println(TAG + "updateSysTime >>RET=" + i);
            }
        }).start();

    }

    /**
     * Sends the phone's zone built by getTimeZone; the device's reply comes back through
     * onGetTimeZone as the set-zone response, which then sends the clock.
     */
    private void updateTimeZone() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int i = deviceInfo.getClient().setTimeZone(getTimeZone());
                System.out.println(TAG + "onGetTimeZone() setTimeZone() RET=" + i);
            }
        }).start();
    }

    /**
     * Starts the stream on a worker thread. On 0 it resumes audio, asks for the live status, sends
     * the clock and requests the device zone, whose answer arrives in onGetTimeZone. On -20021 or
     * -1 it clears isRec and tries again after 1000 ms through the same delayed message; other
     * results are not retried.
     */
    private void startVideo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (client != null) {
                    int ret = client.startIpcamStream(decodePosition, true);
                    System.out.println(TAG + "startIpcamStream >>" + ret);
                    if (ret == 0) {
                        mHandler.sendEmptyMessage(WHAT_START_STREAM_SUCCESS);
                        mPlayer.rePlay();
                        deviceInfo.getClient().getLiveStatus();
                        deviceInfo.getClient().setSysTime(Calendar.getInstance());
                        int tzRet = deviceInfo.getClient().getTimeZone();
                        System.out.println(TAG + "startVideo getTimeZone >>RET= " + tzRet);
                    } else if (ret == -20021 || ret == -1) {
                        // Clears the client's isRec flag before scheduling the next attempt.
                        deviceInfo.getClient().isRec = false;
                        delayVideoMs = 1000;
                        mHandler.sendEmptyMessageDelayed(WHAT_START_VIDEO_DELAY, delayVideoMs);
                    }
                }
            }
        }).start();
    }

    /**
     * A queued start message is removed first, so a pending retry cannot start the stream again
     * after the activity has paused.
     */
    private void cancelVideo() {
        mHandler.removeMessages(WHAT_START_VIDEO_DELAY);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (client != null) {
                    client.stopIpcamStream();
                }
                mPlayer.pause();
            }
        }).start();
    }
    /**
     * The custom layout is set after show so that it replaces the content the AlertDialog puts in
     * place when first shown; the exit button closes the activity.
     */
    private void showTipDevOfflineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        AlertDialog dialog = builder.create();
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_live_activity_device_offline, null);
        Button btnExist = v.findViewById(R.id.btn_exist);
        btnExist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dialog.show();
        dialog.setContentView(v);
    }

    private Timer timer;
    /**
     * Frames counted in the current quality window; -1 means counting is stopped until the next
     * frame starts the timer.
     */
    private int frameNum = -1;
    /**
     * Maps the level sent by the timer to a label; 0 is bad, 1 normal, 2 good, 3 smooth, and any
     * other value shows normal.
     */
    private void displayNetQuality(int arg1){
        tvNetQua.setVisibility(View.VISIBLE);
        String quality;
        switch (arg1) {
            case 0 : // 质量差
                quality = getString(R.string.tv_network_quality) + getString(R.string.tv_net_bad);
                break;
            case 1: // normal
                quality = getString(R.string.tv_network_quality) + getString(R.string.tv_net_normal);
                break;
            case 2: // well
                quality = getString(R.string.tv_network_quality) + getString(R.string.tv_net_well);
                break;
            case 3: // very smooth
                quality = getString(R.string.tv_network_quality) + getString(R.string.tv_net_smooth);
                break;
            default:
                quality = getString(R.string.tv_network_quality) + getString(R.string.tv_net_normal);
                break;
        }
        tvNetQua.setText(quality);
    }
    /**
     * Shows the normal label at once, then ticks first after 4000 ms and every 4000 ms after that.
     * Only one timer exists at a time because a new one is created only when timer is null.
     */
    private void createCheckNetTimer(){
        tvNetQua.setVisibility(View.VISIBLE);
        tvNetQua.setText(getString(R.string.tv_network_quality) + getString(R.string.tv_net_normal));
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = WHAT_UPDATE_NET_QUALITY;
                    System.out.println(TAG + "createCheckNetTimer timer >> frameCount=" + frameNum);

                    // Fewer than 10 frames gives 0, 10 to 19 gives 1, 20 to 29 gives 2, and 30 or
                    // more gives 3; for example 24 frames in a window sends 2.
                    if (frameNum < 10) {
                        msg.arg1 = 0;
                    } else if (frameNum >= 10 && frameNum < 20) {
                        msg.arg1 = 1;
                    } else if (frameNum >= 20 && frameNum < 30) {
                        msg.arg1 = 2;
                    } else {
                        msg.arg1 = 3;
                    }
                    // Resetting after each tick makes every level describe a single window rather
                    // than a running total.
                    frameNum = 0;
                    mHandler.sendMessage(msg);
                }
            }, checkNetTimeMs, checkNetTimeMs);
        }
    }
    /**
     * Updates the record, battery and flip views only while the control bar is visible; the places
     * that show the bar again call this method so hidden changes catch up.
     */
    private void notifyChangeStatus(DevStatusInfo info) {
        if (info != null) {
            if (ltControl.getVisibility() == View.VISIBLE) {
                int recStatus = info.getRecordStatus();
                int upSideDown = info.getVideoMode();
                int battery = info.getBattery();
                if (recStatus == DevStatusInfo.FCAM_RECORD_START) {
                    btnRec.setBackgroundResource(R.drawable.anim_rec_ing);
                    AnimationDrawable drawable = (AnimationDrawable) btnRec.getBackground();
                    drawable.start();
                } else {
                    btnRec.clearAnimation();
                    btnRec.setBackgroundResource(R.mipmap.ic_record_default);
                }
                // Charging and disabled are special values; any other value is shown as a
                // percentage, so 80 becomes the battery prefix followed by 80%.
                if (battery == DevStatusInfo.FCAM_BATTERY_CHARGING) {
                    tvCharge.setText(R.string.tv_charging);
                    tvCharge.setVisibility(View.VISIBLE);
                } else if (battery == DevStatusInfo.FCAM_BATTERY_DISABLE) {
                    tvCharge.setVisibility(View.GONE);
                } else {
                    String b = getString(R.string.tv_battery) + battery + "%";
                    tvCharge.setText(b);
                    tvCharge.setVisibility(View.VISIBLE);
                }
                // Normal video mode shows the up icon; every other mode shows the down icon.
                if (upSideDown == DevStatusInfo.AVIOCTRL_VIDEOMODE_NORMAL) {
                    btnTurn.setBackgroundResource(R.mipmap.ic_upside_down_up);
                } else {
                    btnTurn.setBackgroundResource(R.mipmap.ic_upside_down_down);
                }
            }
        }
    }

    /**
     * Sound and button animation change at once for quick feedback; the device command runs
     * afterwards on a worker thread and its result is only logged.
     */
    private void setRec(final int type) {
        if (type == DataJavaToCpp.AIOCTRL_RECORDTYPE_OFF) {
            btnRec.clearAnimation();
            btnRec.setBackgroundResource(R.mipmap.ic_record_default);
            soundPool.play(2, 1, 1, 1, 0, 1);
        } else {
            soundPool.play(1, 1, 1, 1, 0, 1);
            btnRec.setBackgroundResource(R.drawable.anim_rec_ing);
            AnimationDrawable drawable = (AnimationDrawable) btnRec.getBackground();
            drawable.start();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = deviceInfo.getClient().setRecMode(type);
                System.out.println(TAG + "setRec  RET=" + ret);
            }
        }).start();
    }

    /**
     * Plays the shoot sound (ID 3) and asks the device for a photo on a worker thread.
     */
    private void setPhoto() {
        soundPool.play(3, 1, 1, 1, 0, 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = deviceInfo.getClient().setPhoto();
                System.out.println(TAG + "setPhoto  RET=" + ret);
            }
        }).start();
    }

    /**
     * Sends the flip mode chosen in onClick to the device; the result is only logged.
     */
    private void setVideoMode(final byte mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = deviceInfo.getClient().setVideoMode(mode);
                System.out.println(TAG + "setVideoMode  RET=" + ret);
            }
        }).start();
    }

    private Toast toast;

    /**
     * Cancelling the previous toast makes a new message replace it instead of queueing behind it.
     */
    private void showToast(String s) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * @return 1 has sd and normal; -1 sd error; 0 no sd; 2 other status
     */
    private int checkSD() {
        // Starts at -1 so the error branch returns -1; the none branch returns 0, and every other
        // status returns 1 or 2, both of which onClick treats as usable.
        int i = -1;
        int sdStatus = info.getSdStatus();
        if (sdStatus == DevStatusInfo.FCAM_SDCARD_ERROR) {
            showToast(getString(R.string.tv_sd_error));
        } else if (sdStatus == DevStatusInfo.FCAM_SDCARD_NONE) {
            showToast(getString(R.string.tv_tip_no_sd));
            i = 0;
        } else {
            i = sdStatus == 1 ? 1 : 2;
        }
        return i;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_rec:
                // Any positive result from checkSD allows recording; 0 and -1 have already shown a
                // toast.
                if (checkSD() > 0) {
                    int type;
                    // The local status is flipped before the command is sent, so the next press
                    // toggles the other way even before the device reports back.
                    if (info.getRecordStatus() == DevStatusInfo.FCAM_RECORD_START) {
                        type = DataJavaToCpp.AIOCTRL_RECORDTYPE_OFF;
                        info.setRecordStatus(DevStatusInfo.FCAM_RECORD_NONE);
                    } else {
                        type = DataJavaToCpp.AIOCTRL_RECORDTYPE_MANUAL;
                        info.setRecordStatus(DevStatusInfo.FCAM_RECORD_START);
                    }
                    setRec(type);
                }
                break;
            case R.id.btn_take_photo:
                if (checkSD() > 0) {
                    setPhoto();
                }
                break;
            case R.id.btn_turn:
                byte mode;
                // Normal switches to flip-mirror and any other mode switches back to normal; info
                // is updated so the next press toggles again.
                if (info.getVideoMode() == DevStatusInfo.AVIOCTRL_VIDEOMODE_NORMAL) {
                    mode = DevStatusInfo.AVIOCTRL_VIDEOMODE_FLIP_MIRROR;
                    btnTurn.setBackgroundResource(R.mipmap.ic_upside_down_down);
                } else {
                    mode = DevStatusInfo.AVIOCTRL_VIDEOMODE_NORMAL;
                    btnTurn.setBackgroundResource(R.mipmap.ic_upside_down_up);
                }
                info.setVideoMode(mode);
                setVideoMode(mode);
                break;
        }
    }

    /**
     * Snapshot location and name; savePicture replaces both, naming the file after the device UID.
     */
    private String thumbnailPath = "";
    private String fileName = "abc.png";

    // 保存截图
    private void savePicture() {
        // Runs on a worker thread. It builds external storage, then the app name, then Thumbnail,
        // then creates the folder if needed, deletes any old file and writes the snapshot as PNG.
        new Thread(new Runnable() {

            @Override
            public void run() {
                thumbnailPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name)
                        + File.separator + "Thumbnail" + File.separator;
                if (deviceInfo != null) {
                    fileName = deviceInfo.getUid() + ".png";
                }
                System.out.println(TAG + thumbnailPath);
                File thlPath = new File(thumbnailPath);
                if (!thlPath.exists()) {
                    boolean mkdirs = thlPath.mkdirs();
                    System.out.println(TAG + mkdirs);
                }
                // One file per device, so each pause overwrites that device's previous thumbnail.
                File picFile = new File(thumbnailPath + fileName);
                if (picFile.exists()) {
                    picFile.delete();
                }
                try {
                    FileOutputStream fos = new FileOutputStream(picFile);
                    Bitmap bmp = createBmp();
                    // When no bitmap can be decoded, the stream is still flushed and closed, which
                    // leaves an empty file in place.
                    if (bmp != null) {
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    }
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private Bitmap bitmap;

    /**
     * Copies the current frame through the native call into a fixed-size buffer; the returned
     * length tells decodeByteArray how many bytes to read. inSampleSize 1 decodes at full size,
     * and decodeByteArray returns null if the bytes cannot be decoded.
     */
    private Bitmap createBmp() {
        byte[] bmpData = new byte[2764860];
        int length = JNIInterface.getBitmapBufferP(bmpData, decodePosition);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        bitmap = BitmapFactory.decodeByteArray(bmpData, 0, length, options);
        return bitmap;

    }

    /**
     * Builds the phone's zone from the raw offset in minutes, leaving out daylight saving; for
     * example a raw offset of 28800000 ms gives 28800000 / 60000 = 480.
     */
    private TimeZoneInfo getTimeZone() {
        Calendar c = Calendar.getInstance();
        TimeZone tz = c.getTimeZone();
        System.out.println(TAG + ">>" + tz.getDisplayName() + ">>" + tz.getID() + ">>" + tz.getDSTSavings() + ">>" + tz.getRawOffset()
                + "<<<<Offset minute " + tz.getRawOffset() / (1000 * 60));
        return new TimeZoneInfo(1, tz.getRawOffset() / (1000 * 60), tz.getID());
    }
    /**
     * 横竖屏切换相关
     */
    private int delayHideMillis = 5 * 1000;
    /**
     * Message 0 hides the control bar; showLandscapeView and a tap that shows the bar post it
     * after delayHideMillis, while a tap that hides the bar and showPortraitView remove it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ltControl.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println(TAG + "orientationChanged>>" + newConfig.orientation);
        // Only portrait and landscape change the layout; other orientation values are ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showPortraitView();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscapeView();
        }
    }

    /**
     * Video fills the screen with the title hidden, and the control bar becomes a vertical column
     * pinned to the right edge, which hides itself after delayHideMillis.
     */
    private void showLandscapeView() {
        isLandscape = true;
        ltTitle.setVisibility(View.GONE);
        rtVideo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (renderer != null) {
            // dm was measured in the creation orientation, so when created in portrait its width
            // and height are swapped to give the landscape size.
            if (deOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                renderer.updateWidthHeight(dm.widthPixels, dm.heightPixels);
            } else {
                renderer.updateWidthHeight(dm.heightPixels, dm.widthPixels);
            }
        }
        // Buttons and bar are detached first, because a view that still has a parent cannot be
        // added again with new layout params.
        ltControl.removeAllViews();
        rootView.removeView(ltControl);
        int width = (int) Utils.dp2px(this, 60);
        int height = (int) Utils.dp2px(this, 60);
        ltControl.setOrientation(LinearLayout.VERTICAL);
        ltControl.setGravity(Gravity.CENTER);
        // 60 dp buttons, with 50 dp above and below the photo button to space the column.
        ltControl.addView(btnRec, width, height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.bottomMargin = (int) Utils.dp2px(this, 50);
        params.topMargin = (int) Utils.dp2px(this, 50);
        ltControl.addView(btnTakePhoto, params);
        ltControl.addView(btnTurn, width, height);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootView.addView(ltControl, lParams);
        ltControl.setVisibility(View.VISIBLE);
        notifyChangeStatus(info);

        handler.sendEmptyMessageDelayed(0, delayHideMillis);
    }

    /**
     * Cancels any pending auto-hide, shows the title and gives the video the full width and a
     * height of 280 dp, with the control bar as a row along the bottom.
     */
    private void showPortraitView() {
        handler.removeMessages(0);
        isLandscape = false;
        ltTitle.setVisibility(View.VISIBLE);
        rtVideo.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, (int) Utils.dp2px(this, 280)));
        if (renderer != null) {
            // When created in landscape, dm.heightPixels is the short side, which becomes the
            // width in portrait.
            if (deOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                renderer.updateWidthHeight(dm.heightPixels, (int) Utils.dp2px(this.getBaseContext(), 280));
            } else {
                renderer.updateWidthHeight(dm.widthPixels, (int) Utils.dp2px(this.getBaseContext(), 280));
            }
        }
        ltControl.removeAllViews();
        rootView.removeView(ltControl);
        int width = (int) Utils.dp2px(this, 60);
        int height = (int) Utils.dp2px(this, 60);
        ltControl.setOrientation(LinearLayout.HORIZONTAL);
        ltControl.setGravity(Gravity.CENTER);
        ltControl.addView(btnRec, width, height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.rightMargin = (int) Utils.dp2px(this, 50);
        params.leftMargin = (int) Utils.dp2px(this, 50);
        ltControl.addView(btnTakePhoto, params);
        ltControl.addView(btnTurn, width, height);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootView.addView(ltControl, lParams);
        ltControl.setVisibility(View.VISIBLE);
        notifyChangeStatus(info);
    }

    /**
     * 调节屏幕亮度和音量
     */
    private int screenBrightness = 255;
    private int volume = 7;
    /**
     * Volume keys are consumed here and move the music volume one step within 0 to 15 with the
     * system volume UI shown; all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            volume = Math.min(volume + 1, 15);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volume = Math.max(volume - 1, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }


    private View progressView;
    private ImageView iv;

    /**
     * 展示进度显示画面
     * @param type 0 : light other: volume
     * @param p 进度
     */
    private void showProgressView(int type, int p){
        // The overlay is inflated once and reused; it is added to rtVideo only while it has no
        // parent, so repeated calls do not add it twice.
        if (progressView == null) {
            progressView = LayoutInflater.from(this).inflate(R.layout.dialog_live_activity_light_and_volume, null);
            iv = progressView.findViewById(R.id.iv_progress_type);
        }
        progressView.setVisibility(View.VISIBLE);
        if (type == 0) {
            iv.setBackgroundResource(R.mipmap.ic_light);
        } else {
            iv.setBackgroundResource(R.mipmap.ic_volume);
        }
        ProgressBar bar = progressView.findViewById(R.id.progress_bar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (progressView.getParent() == null) {
            rtVideo.addView(progressView, params);
        }
        bar.setProgress(p);
    }

    /**
     * Tracks one gesture at a time: the down point and video size are stored on ACTION_DOWN, and
     * later moves are measured against them.
     */
    private class OnSurfaceViewTouchListener implements View.OnTouchListener {
        private int downX, downY;
        private int videoWidth, videoHeight;
        private boolean isMove = false;


        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean b = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The video size is read at each press because it changes between portrait and
                    // landscape.
                    videoWidth = rtVideo.getWidth();
                    videoHeight = rtVideo.getHeight();
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    isMove = false;
                    b = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    isMove = true;
                    // Where the press starts, not where the finger moves, decides the action: the
                    // left half changes brightness and the right half changes volume.
                    if (downX <= videoWidth / 2) {
                         /* 定义亮度 */
                        int m = (int) ((downY - event.getY()) / videoHeight * 255);
                        // m is the drag as a share of the video height scaled to 255; with height
                        // 800 and the finger 16 px higher, 16 / 800 * 255 = 5.1 gives 5. Only a
                        // step of at least 1 moves the start point, so smaller moves build up
                        // until they count.
                        if (m >= 1 || m <= -1) {
                            // 偏移达到1时，重置起点
                            downY = (int) event.getY();
                        }
                        System.out.println(">>>downY=" + downY + ">>>event.getY()=" + event.getY() + ">>>m=" + m);
                        // Brightness is clamped to 0 to 255 before it is shown and applied.
                        screenBrightness = screenBrightness + m;
                        if (screenBrightness > 255) {
                            screenBrightness = 255;
                        }
                        if (screenBrightness < 0) {
                            screenBrightness = 0;
                        }
                        showProgressView(0, screenBrightness);
                        Utils.setScreenBrightness(LiveActivity.this, screenBrightness);
                    } else {
                        /* 音量屏幕一侧滑动 */
                        int m = (int) ((downY - event.getY()) / videoHeight * 30);
                        System.out.println(">>>downY=" + downY + ">>>event.getY()=" + event.getY() + ">>>m=" + m);
                        // Same scheme as brightness but scaled to 30; with height 800, a 40 px
                        // upward drag gives 40 / 800 * 30 = 1.5, which becomes 1 step.
                        if (m >= 1 || m <= -1) {
                            downY = (int) event.getY();
                        }
                        // Volume is clamped to 0 to 15, the same range the volume keys use.
                        volume = volume + m;
                        if (volume > 15) {
                            volume = 15;
                        }
                        if (volume < 0) {
                            volume = 0;
                        }
                        System.out.println();
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                        // Multiplying by 17 puts volume on the same 0 to 255 scale as brightness,
                        // since 15 * 17 = 255.
                        showProgressView(1, volume*17);
                    }
                    b = true;
                    break;
                case MotionEvent.ACTION_UP:
                    if (progressView != null) {
                        // The overlay fades out 200 ms after release instead of at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.INVISIBLE);
                            }
                        }, 200);

                    }
                    // A press without movement counts as a tap, and in landscape it toggles the
                    // control bar, refreshing its status and restarting the auto-hide when it is
                    // shown.
                    if (!isMove && isLandscape) {
                        if (ltControl.getVisibility() == View.VISIBLE) {
                            ltControl.setVisibility(View.INVISIBLE);
                            handler.removeMessages(0);
                        } else {
                            ltControl.setVisibility(View.VISIBLE);
                            notifyChangeStatus(info);
                            handler.sendEmptyMessageDelayed(0, delayHideMillis);
                        }
                    }
                    b = true;
                    break;
                // Cancel hides the overlay the same way as release but does not toggle the
                // controls and returns false.
                case MotionEvent.ACTION_CANCEL:
                    if (progressView != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressView.setVisibility(View.INVISIBLE);
                            }
                        }, 200);
                    }
                    break;

            }
            return b;
        }
    }
}
