/*
 * Shows the app version and, for one selected device, its mode, firmware version, manufacturer and
 * storage sizes. The device comes from App.devices at the position passed in the intent, and the
 * activity finishes if none is given. When the client is online, a background thread requests the
 * info, and the client's listener hands the result to a Handler that updates the views. An
 * 8-second timeout message runs in parallel and is cancelled when the result arrives or the
 * activity is destroyed.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class AboutActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "AboutActivity>>>>";
    private static final int WHAT_GET_DEV_INFO = 0;
    /**
     * The timeout uses what value -1, so removeMessages can cancel it without touching result
     * messages.
     */
    private static final int WHAT_GET_DEV_INFO_TIMEOUT = -1;
    private static final String KEY_DEV_INFO = "DevInfo";
    private int position;
    private Button btnBack;
    private TextView tvTitle, tvAppVer, tvMode, tvFwVer, tvManufacturer, tvTotal, tvFree;
    private DeviceInfo deviceInfo;
    private ProgressBar pbGetting;
    private int timeoutMs = 8*1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initView must run first: it resolves deviceInfo, which the early return below and
        // initEvent/initData rely on.
        initView();
        // no device selected: the activity is already finishing
        if (deviceInfo == null) {
            return;
        }
        initEvent();
        initData();
    }
    private void initView(){
        tvTitle = findViewById(R.id.tv_title);
        tvAppVer = findViewById(R.id.tv_app_ver);
        tvMode = findViewById(R.id.tv_mode);
        tvManufacturer = findViewById(R.id.tv_manufacturer);
        tvTotal = findViewById(R.id.tv_total_size);
        tvFree = findViewById(R.id.tv_free_size);
        tvFwVer = findViewById(R.id.tv_fw_ver);
        btnBack = findViewById(R.id.btn_back);

        tvTitle.setText(R.string.tv_about);
        pbGetting = findViewById(R.id.pb_getting);
        tvAppVer.setText(getString(R.string.tv_app_ver_name) + getVersionName(this));

        // -1, the default when the extra is missing, is the only value rejected; any other value
        // is used directly as the index into App.devices.
        position = getIntent().getIntExtra(MainActivity.EXTRA_DEVICE_POSITION, -1);
        if(position == -1) {
            System.out.println(TAG + "onCreate >>>>>get Device error");
            finish();
        } else {
            deviceInfo = App.devices.get(position);
        }
    }
    private void initEvent(){
        btnBack.setOnClickListener(this);
        deviceInfo.getClient().setOnGetDevInfoListener(new Client.OnGetDevInfoListener(){
            @Override
            public void onGetDevInfo(AboutDevInfo devInfo) {
                // Cancels the pending timeout first so it cannot fire after a result; the info is
                // then handed to the Handler in a Bundle, and only the Handler touches the views.
                mHandler.removeMessages(WHAT_GET_DEV_INFO_TIMEOUT);
                Message msg = new Message();
                msg.what = WHAT_GET_DEV_INFO;
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_DEV_INFO, devInfo);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }
    private void initData(){
        // An offline client is not queried, and no timeout is scheduled.
        if(deviceInfo.getClient().status == Client.STATUS_ONLINE){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; the returned int is only logged, while the info
                    // itself comes back through the listener set in initEvent.
                    int result = deviceInfo.getClient().getDeviceInfo();
                    System.out.println(TAG + ">>result=" + result);
                }
            }).start();
            // If no result cancels it within timeoutMs (8000 ms), the Handler hides the progress
            // bar and shows a timeout toast.
            mHandler.sendEmptyMessageDelayed(WHAT_GET_DEV_INFO_TIMEOUT, timeoutMs);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the timeout and the listener keeps late callbacks away from this destroyed
        // activity.
        mHandler.removeMessages(WHAT_GET_DEV_INFO_TIMEOUT);
        if (deviceInfo != null) {
            deviceInfo.getClient().setOnGetDevInfoListener(null);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }
    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }
    public static int getVersionCode(Context context){
        return getPackageInfo(context).versionCode;
    }
    /**
     * Any lookup failure is printed and null is returned.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_GET_DEV_INFO:
                    AboutDevInfo devInfo = (AboutDevInfo) msg.getData().getSerializable(KEY_DEV_INFO);
                    if(devInfo != null){
                        pbGetting.setVisibility(ProgressBar.GONE);
                        String mode = "";
                        // AP is tested first, so a mode string containing both AP and STA shows
                        // AP; one with neither leaves the mode empty.
                        if(devInfo.getMode().contains("AP")){
                            mode = getString(R.string.tv_ap_mode);
                        } else if(devInfo.getMode().contains("STA")){
                            mode = getString(R.string.tv_sta_mode);
                        }
                        tvMode.setText(mode);
                        tvFwVer.setText(devInfo.getVersion());
                        tvManufacturer.setText(devInfo.getManufacturer());
                        long total = devInfo.getTotal();
                        long free = devInfo.getFree();
                        // Sizes come in units of 1024*1024 bytes and are scaled to bytes, e.g. 512
                        // becomes 536870912. The multiplication is done in long rather than int,
                        // and free is scaled only when total is positive.
                        if(total > 0){
                            total = total * 1024 * 1024;
                            free = free * 1024 * 1024;
                        }
                        tvTotal.setText(Formatter.formatFileSize(getBaseContext(), total));
                        tvFree.setText(Formatter.formatFileSize(getBaseContext(), free));
                    }
                    break;
                case WHAT_GET_DEV_INFO_TIMEOUT:
                    pbGetting.setVisibility(ProgressBar.GONE);
                    Toast.makeText(AboutActivity.this, R.string.tv_tip_get_timeout, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
}
