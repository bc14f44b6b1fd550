/*
 * Lets the user add a camera found by a LAN search, or edit a saved camera and send it a Wi-Fi
 * router setting. The entrance extra picks the mode. In the connection mode, the device at the
 * given position in App.devices is loaded, and the Wi-Fi section is shown when the device is
 * online. In the add mode, a LAN search runs on each resume while Wi-Fi is connected, and the UIDs
 * it finds are listed. Searches run on a worker thread that fills infos and then posts a message
 * to mHandler, which reads the results on the main thread. A Wi-Fi setting is sent on a worker
 * thread under an 8 s timeout, and the device's reply comes back through a Client listener that is
 * forwarded to the same handler.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类为连接设备设置类，可以添加或修改设备信息，并配置设备的无线连接。
 */
public class ConnectionSettingActivity extends Activity implements View.OnClickListener{

    /**
     * Request code for SelectWiFiActivity, matched again in onActivityResult.
     */
    public static final int REQUEST_SSID = 0;
    private static final String TAG = "ConnectionSettingActivity >>>";

    /**
     * Handler codes for the Wi-Fi setting flow: a timeout, the device's reply, and a failure to
     * send.
     */
    private static final int WHAT_RESP_TIME_OUT = -1;
    private static final int WHAT_SET_WIFI_RESP = 1;
    private static final int WHAT_UNKNOWN_ERROR= 2;

    /**
     * Search result codes. The connection entrance gets the LAN check and every other entrance
     * gets the list display.
     */
    private static final int WHAT_SEARCHED = 0;
    private static final int WHAT_SEARCHED_CHECK_LAN = 3;
    public static final String EXTRA_SSID = "ssid";
    public static final String EXTRA_PASSWORD = "password";
    /**
     * Stays -1 until onCreate reads the intent. A value matching neither entrance runs no
     * connection setup and no automatic search.
     */
    private int entrance = -1;
    private String title;
    /**
     * Every DeviceInfo built in this screen uses this fixed account.
     */
    private String account = "admin";
    /**
     * Index into App.devices. -1 means none was supplied, and it is also passed on to
     * SelectWiFiActivity.
     */
    private int position = -1;
    private DeviceInfo deviceInfo;
    private WiFiInfo wiFiInfo;
    private AlertDialog dialog;
    private AlertDialog waitDialog;
    private TextView tvTitle;
    private Button btnBack;
    private Button btnSSID;
    private Button btnConfirm;
    private Button btnCancel;
    private EditText etUid,etName,etWifiPwd,etUserPwd;
    private LinearLayout ltWiFi,ltSearchedUid,ltCover;
    private Button btnRefresh;
    private SearchedUidAdapter adapter;
    private ListView lvUid;
    /**
     * Filled from infos on the main thread. It is cleared before each new search and when a
     * searched device is picked.
     */
    private List<DeviceInfo> uidList = new ArrayList<>();
    /**
     * Set in onDestroy so that a search finishing afterwards posts no result.
     */
    private boolean isDestroy = false;
    /**
     * The add-mode search lasts 5000 ms. checkDevInLan lowers this to 1000 ms and never sets it
     * back.
     */
    private int searchTimeMs = 5000;
    /**
     * Written by the search thread and read by addUidToList only after the handler message
     * arrives.
     */
    private st_LanSearchInfo[] infos;

    private Runnable searchThread = new Runnable() {
        @Override
        public void run() {
            // The one-element array is the out-parameter that receives the number of devices
            // found.
            int[] nArray = new int[1];
            infos = IOTCAPIs.IOTC_Lan_Search(nArray, searchTimeMs);
            if (!isDestroy){
                Message msg = new Message();
                if (entrance == MainActivity.EXTRA_ENTRANCE_CON){
                    msg.what = WHAT_SEARCHED_CHECK_LAN;
                }else if (entrance == MainActivity.EXTRA_ENTRANCE_ADD){
                    msg.what = WHAT_SEARCHED;
                }else {
                    msg.what = WHAT_SEARCHED;
                }
                msg.arg1 = nArray[0];
                System.out.println(TAG +" count >>>" + msg.arg1);
                mHandler.sendMessage(msg);
            }
        }
    };
    private Toast t;
    /**
     * 配置命令超时时间
     */
    private int timeoutMs = 8000;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Fires timeoutMs after initTimeout unless cancelTimeout removed it first.
                case WHAT_RESP_TIME_OUT://设置WiFi响应超时
                    if (waitDialog != null)
                        waitDialog.cancel();
                    showToast(getString(R.string.tv_tip_get_timeout));
                    break;
                case WHAT_SET_WIFI_RESP:
                    int result = msg.arg1;
                    // The reply arrived, so the pending timeout and the wait dialog are cleared
                    // before the result is reported.
                    cancelTimeout();
                    System.out.println(TAG +"GET SET WIFI RESP RESULT="+result);
                    // 0 means success and any other value means failure; both cases close the
                    // screen.
                    if (result == 0){
                        showToast(getString(R.string.tv_set_success));
                        finish();
                    }else {
                        showToast(getString(R.string.tv_set_failed));
                        finish();
                    }
                    break;
                // Posted by the worker thread when setConWiFi returns a negative value.
                case WHAT_UNKNOWN_ERROR:
                    cancelTimeout();
                    showToast(getString(R.string.tv_unknown_err));
                    break;
                case WHAT_SEARCHED:
                    if (dialog != null)
                        dialog.cancel();
                    // Stops the spin that the refresh button starts.
                    btnRefresh.clearAnimation();
                    int num = addUidToList(msg);
                    // When no device is found, a dialog is shown whose only choices close the
                    // screen.
                    if (num > 0){
                        displayUid();
                    }else {
                        showNoDeviceDialog();
                    }
                    break;
                case WHAT_SEARCHED_CHECK_LAN:
                    if (dialog != null)
                        dialog.cancel();
                    int uidNum = addUidToList(msg);
                    // The Wi-Fi section is shown only when the edited device's UID is among the
                    // first uidNum entries found on the LAN.
                    for (int a = 0; a < uidNum; a++){
                        if (uidList.get(a).getUid().equals(deviceInfo.getUid())){
                            ltWiFi.setVisibility(View.VISIBLE);
                            System.out.println(TAG+">>>searched uid in LAN");
                            break;
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_setting);
        title = getIntent().getStringExtra(MainActivity.EXTRA_TITLE);
        entrance = getIntent().getIntExtra(MainActivity.EXTRA_ENTRANCE,-1);
        initView();
        //设备连接
        if (entrance == MainActivity.EXTRA_ENTRANCE_CON){
            handlerConnection();
            //扫码连接
        }else if (entrance == MainActivity.EXTRA_ENTRANCE_ADD){
            // Without Wi-Fi the system Wi-Fi settings open; the search then starts in onResume on
            // return.
            if (!isWifiConnected(this)){
                //若未连接上无线热点直接跳WiFi列表
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }
        // Must run after handlerConnection, because the reply listener is registered only when
        // deviceInfo is already set.
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //已连接wifi时自动搜索局域网设备
        if (entrance == MainActivity.EXTRA_ENTRANCE_ADD){
            handlerSearch();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // Drops the listener so the client stops forwarding Wi-Fi replies to this handler.
        if (deviceInfo != null && deviceInfo.getClient() != null) {
            deviceInfo.getClient().setOnGetSetWiFiRespListener(null);
        }
    }

    private void initView(){
        tvTitle = findViewById(R.id.tv_title);
        btnBack = findViewById(R.id.btn_back);
        btnSSID = findViewById(R.id.btn_ssid);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
        etUid = findViewById(R.id.et_uid);
        etName = findViewById(R.id.et_name);
        etUserPwd = findViewById(R.id.et_pwd);
        etWifiPwd = findViewById(R.id.et_wifi_pwd);
        ltWiFi = findViewById(R.id.lt_wifi_setting);
        ltSearchedUid = findViewById(R.id.lt_searched_uid);
        ltCover = findViewById(R.id.lt_cover);
        btnRefresh = findViewById(R.id.btn_refresh);
        lvUid = findViewById(R.id.lv_uid);
        // The result list stays hidden until a search finds something.
        ltSearchedUid.setVisibility(View.GONE);
        adapter = new SearchedUidAdapter();
        lvUid.setAdapter(adapter);
        tvTitle.setText(title);
    }

    private void handlerSearch() {
        if (entrance == MainActivity.EXTRA_ENTRANCE_ADD){
            ltWiFi.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.VISIBLE);
            // Without Wi-Fi no search starts, but the refresh button stays visible.
            if (isWifiConnected(this))
                searchDevice();
        }
    }

    private void handlerConnection() {
        btnRefresh.setVisibility(View.GONE);
        position = getIntent().getIntExtra(MainActivity.EXTRA_DEVICE_POSITION,-1);
        if (position == -1){
            System.out.println(TAG+"onCreate >>>>>get Device error");
            finish();
        }else {
            deviceInfo = App.devices.get(position);
            // Offline devices hide the Wi-Fi section. An online device in a mode other than LAN
            // hides it too and runs a quick LAN search, which shows it again if the UID is found.
            // A null sInfo or LAN mode leaves the layout's visibility unchanged.
            if (deviceInfo.getClient().status != Client.STATUS_ONLINE)
                ltWiFi.setVisibility(View.GONE);
            else {
                St_SInfo sInfo = deviceInfo.getClient().getSInfo();
                System.out.println(TAG+"CONNECT MODE=" + (sInfo != null ? sInfo.Mode : null));
                if (sInfo != null && sInfo.Mode != Client.CONNECTION_MODE_LAN)
                {
                    ltWiFi.setVisibility(View.GONE);
                    checkDevInLan();//查看现在是否在局域网
                }
            }
            displayInfo();
            // The UID is editable only when the device is neither online nor reporting a password
            // error.
            if (deviceInfo.getClient().status == Client.STATUS_ONLINE || deviceInfo.getClient().status == Client.STATUS_PWD_ERRO)
                etUid.setEnabled(false);
            else
                etUid.setEnabled(true);
        }
    }

    //查找是否在局域网
    private void checkDevInLan() {
        // This short 1 s search only has to confirm one known UID.
        searchTimeMs = 1000;
        new Thread(searchThread).start();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }

    private void initEvent(){
        btnBack.setOnClickListener(this);
        btnSSID.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        // A tap passes the uidList entry at that row to showDevice.
        lvUid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showDevice(uidList.get(i));
            }
        });
        // In the add mode deviceInfo is still null at this point, so only the connection mode gets
        // a reply listener.
        if (deviceInfo != null)
            deviceInfo.getClient().setOnGetSetWiFiRespListener(new Client.OnGetSetWiFiRespListener() {
                @Override
                public void OnGetSetWiFiResp(int result) {
                    Message msg = new Message();
                    msg.what = WHAT_SET_WIFI_RESP;
                    msg.arg1 = result;
                    mHandler.sendMessage(msg);
                }
            });
    }

    private void showDevice(DeviceInfo info){
        // Takes the picked device, closes the list and fills the form. The Wi-Fi section is shown
        // only if that device has a client that is online.
        deviceInfo = info;
        cancelSearchedView();
        displayInfo();
        if (deviceInfo.getClient() != null)
            if (deviceInfo.getClient().status == Client.STATUS_ONLINE)
                ltWiFi.setVisibility(View.VISIBLE);
    }

    private void cancelSearchedView(){
        ltCover.setVisibility(View.GONE);
        ltSearchedUid.setVisibility(View.GONE);
        uidList.clear();
    }

    private void displayInfo(){
        etUid.setText(deviceInfo.getUid());
        etName.setText(deviceInfo.getName());
        etUserPwd.setText(deviceInfo.getPassword());
    }

    private void searchDevice(){
        // Clearing and notifying first removes stale rows before the new search runs.
        uidList.clear();
        adapter.notifyDataSetChanged();
        showSearchWaitDialog();
        new Thread(searchThread).start();
    }

    private void showSearchWaitDialog() {
        View v= LayoutInflater.from(this).inflate(R.layout.dialog_search_waiting, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogStyle);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(v);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if(i == KeyEvent.KEYCODE_BACK)
                {
                    // Back drops any pending search result and closes the screen.
                    mHandler.removeMessages(WHAT_SEARCHED);
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds one default DeviceInfo for each found UID, with the default name, the fixed account
     * and a fixed password. For example, arg1 = 3 reads infos[0] to infos[2], so infos must come
     * from the same search that set the count.
     */
    private int addUidToList(Message msg) {
        int uidNum = msg.arg1;
        for (int i = 0; i < uidNum ; i++){
            uidList.add(new DeviceInfo(new String(infos[i].UID),
                    getString(R.string.tv_default_device_name),account,"888888"));
        }
        return uidNum;
    }

    private void showNoDeviceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogStyle);
        AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_search_no_device,null);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                finish();
            }
        });
        dialog.show();
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK){
                    dialog.cancel();
                    finish();
                }
                // Returns false even after handling back, so the key event is not consumed.
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
    }

    private void displayUid() {
        ltSearchedUid.setVisibility(View.VISIBLE);
        // The cover is shown together with the list.
        ltCover.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_confirm:
                handlerCam();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                // Refresh hides the list and the Wi-Fi section, spins the button and searches
                // again.
                cancelSearchedView();
                ltWiFi.setVisibility(View.GONE);
                Animation anim = AnimationUtils.loadAnimation(this,R.anim.anim_refresh);
                anim.setInterpolator(new LinearInterpolator());
                view.startAnimation(anim);
                searchDevice();
                break;
            case R.id.btn_ssid:
                Intent iWiFi = new Intent(this,SelectWiFiActivity.class);
                iWiFi.putExtra(MainActivity.EXTRA_DEVICE_POSITION,position);
                startActivityForResult(iWiFi,REQUEST_SSID);
                break;
        }
    }

    //处理摄像头需要添加或修改的信息
    private void handlerCam() {
        // Fields are checked in the order UID, name, password; only the first empty one gets a
        // toast.
        if (TextUtils.isEmpty(etUid.getText().toString())){
            showToast(getString(R.string.tv_tip_input_id));
        }else if (TextUtils.isEmpty(etName.getText().toString())){
            showToast(getString(R.string.tv_tip_input_user_name));
        }else if (TextUtils.isEmpty(etUserPwd.getText().toString())){
            showToast(getString(R.string.tv_tip_input_user_pwd));
        }else {
            //保存设备信息并退回到相应界面
            DeviceInfo device = new DeviceInfo(etUid.getText().toString(),etName.getText().toString(),
                    account,etUserPwd.getText().toString());
            switch (entrance){
                case MainActivity.EXTRA_ENTRANCE_CON://更新设备
                    // Keeps the stored id so the update replaces the existing entry, and updates
                    // both the client and the global list.
                    device.setId(deviceInfo.getId());
                    deviceInfo.getClient().updateInfo(device);
                    //更新全局变量
                    App.updateDevice(this,device);
                    // If no router was picked, the button still shows its prompt text and only the
                    // device data is saved.
                    if (btnSSID.getText().toString().equals(getString(R.string.tv_click_to_select_the_router))){
                        finish();
                    }else if (btnSSID.getText().toString().getBytes().length > 32){
                        showToast(getString(R.string.tv_tip_ssid_too_long));
                    }else if (etWifiPwd.getText().toString().getBytes().length > 32){
                        showToast(getString(R.string.tv_tip_wifi_pwd_too_long));
                    }else if (wiFiInfo.getEncType() != WiFiInfo.AVIOTC_WIFI_AP_ENC_NONE && TextUtils.isEmpty(etWifiPwd.getText())){
                        showToast(getString(R.string.tv_tip_input_wifi_pwd));
                    }else {
                        // The timeout starts before sending, and the password is saved under the
                        // SSID to prefill it next time.
                        initTimeout();
                        wiFiInfo.setPassword(etWifiPwd.getText().toString());
                        saveCurrentWiFiPassword(wiFiInfo.getSsid(),wiFiInfo.getPassword());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Sending runs off the main thread. A negative result reports an
                                // error at once; otherwise the screen waits for the listener reply
                                // or the timeout.
                                int i = deviceInfo.getClient().setConWiFi(wiFiInfo);
                                if (i < 0)
                                    mHandler.sendEmptyMessage(WHAT_UNKNOWN_ERROR);
                            }
                        }).start();
                    }
                    break;
                case MainActivity.EXTRA_ENTRANCE_ADD://判断摄像头是否已经存在
                    // A UID that is already stored updates that entry and keeps its id; otherwise
                    // a new device is saved. Both paths close the screen.
                    DeviceInfo d = isDeviceExist(etUid.getText().toString());
                    if (d != null) {
                        device.setId(d.getId());
                        App.updateDevice(this,device);
                    } else {
                        DeviceManger.saveDevice(this,device);
                        showToast(getString(R.string.tv_tip_add_new_success));
                    }
                    finish();
                    break;
            }
        }
    }

    /**
     * Passwords live in the preferences file "WiFi_" under the key "WiFi_" + SSID. An empty string
     * is returned when none is saved.
     */
    private String getCurrentWiFiPassword(String ssid) {
        String final_ssid = "WiFi_";
        SharedPreferences sp = getSharedPreferences(final_ssid, Activity.MODE_PRIVATE);
        return sp.getString(final_ssid + ssid, "");
    }

    private void saveCurrentWiFiPassword(String ssid,String pwd) {
        String final_ssid = "WiFi_";
        SharedPreferences sp = getSharedPreferences(final_ssid, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(final_ssid + ssid,pwd);
        edit.apply();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_SSID:
                if (resultCode == RESULT_OK){
                    wiFiInfo = (WiFiInfo) data.getBundleExtra(WiFiInfo.EXTRA_WIFI_INFO).getSerializable(WiFiInfo.EXTRA_WIFI_INFO);
                    System.out.println(TAG+"wifi info>>>" + wiFiInfo);
                    if (wiFiInfo != null){
                        btnSSID.setText(wiFiInfo.getSsid());
                        // A normal SSID status fills the locally saved password; any other status
                        // uses the password carried in the WiFiInfo.
                        if (wiFiInfo.getSsidStatus().equals(WiFiInfo.SSID_STATUS_NORMAL)){
                            etWifiPwd.setText(getCurrentWiFiPassword(wiFiInfo.getSsid()));
                            System.out.println(TAG+"onActivityResult getCurrentWiFiPassword");
                        }
                        else
                            etWifiPwd.setText(wiFiInfo.getPassword());
                        System.out.println();
                    }
                }
                break;
        }
    }

    /**
     * Scans the persisted device list and returns the first one with a matching UID, or null.
     */
    private DeviceInfo isDeviceExist(String uid) {
        ArrayList<DeviceInfo> devices = DeviceManger.getDevicesInfo(this);
        for (int i = 0 ; i < devices.size(); i++){
            if (uid.equals(devices.get(i).getUid())){
                return devices.get(i);
            }
        }
        return null;
    }

    private void showToast(String s){
        // Cancels the previous toast so messages do not queue up.
        if (t != null)
            t.cancel();
        t = Toast.makeText(this,s,Toast.LENGTH_SHORT);
        t.show();
    }

    private void cancelTimeout() {
        mHandler.removeMessages(WHAT_RESP_TIME_OUT);
        if (waitDialog != null)
            waitDialog.cancel();
    }

    private void initTimeout() {
        showWaitDialog();
        // The WHAT_RESP_TIME_OUT message is delayed by timeoutMs, which is 8000 ms.
        mHandler.sendEmptyMessageDelayed(WHAT_RESP_TIME_OUT,timeoutMs);
    }

    private void showWaitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.StyleMoreDialogStyle);
        waitDialog = builder.create();
        View v= LayoutInflater.from(this).inflate(R.layout.dialog_setting_waiting,null);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
        waitDialog.setContentView(v);
        System.out.println(TAG+" showWaitDialog>>> OVER");
    }

    /**
     * Reads uidList directly; callers notify it after changing the list.
     */
    private class SearchedUidAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return uidList.size();
        }

        @Override
        public Object getItem(int i) {
            return uidList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh = new ViewHolder();
            if (view == null){
                view = LayoutInflater.from(ConnectionSettingActivity.this).inflate(R.layout.item_connection_setting_activity_searched_uid_list, null);
                vh.tvName = view.findViewById(R.id.tv_name);
                vh.tvUid = view.findViewById(R.id.tv_uid);
                view.setTag(vh);
            }else
                vh = (ViewHolder) view.getTag();
            String uid = uidList.get(i).getUid();
            // A UID already in App.devices replaces its default entry at the same index, so
            // tapping the row passes the stored device, with its name, password and client, to
            // showDevice.
            DeviceInfo info = checkUidIsExist(uid);
            vh.tvUid.setText(uid);
            if (info != null){
                uidList.remove(i);
                uidList.add(i,info);
                System.out.println(TAG+"getView  >>> name="+ uidList.get(i).getName());
                vh.tvName.setVisibility(View.VISIBLE);
                vh.tvName.setText(info.getName());
            }else
                vh.tvName.setVisibility(View.GONE);
            return view;
        }

        private class ViewHolder{
            private TextView tvName;
            private TextView tvUid;
        }

        /**
         * Looks in the in-memory App.devices, unlike isDeviceExist, which loads the persisted
         * list.
         */
        private DeviceInfo checkUidIsExist(String uid) {
            for (int i = 0 ; i < App.devices.size(); i++){
                DeviceInfo info = App.devices.get(i);
                if (info.getUid().equals(uid)){
                    return info;
                }
            }
            return null;
        }

    }

}
