/*
 * Hosts the three main tabs (live list, quad view, downloads) and swaps the matching fragment into
 * R.id.lt_view as the radio group changes; the bottom button bar is hidden only on the quad tab.
 * Startup initialises the decoder, initialises IOTC when no devices are loaded yet, and asks for
 * storage permissions on newer Android. Every onResume merges the stored device records into the
 * shared App.devices list by id and makes sure each device has a running Client. A push message
 * carried in the launch intent, or in a later intent, opens a dialog that can jump to that
 * camera's live view.
 */
package com.renvovio.newzetta;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.Lancensapp.JNIInterface;
import com.tutk.IOTC.IOTCAPIs;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "MainActivity >>>>>";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ENTRANCE = "entrance";
    public static final int EXTRA_ENTRANCE_CON = 0;
    public static final int EXTRA_ENTRANCE_ADD = 1;
    /**
     * Key for an index into App.devices. LiveActivity and SettingActivity receive the camera by
     * this position, so the list order must not change while they are open.
     */
    public static final  String EXTRA_DEVICE_POSITION = "devicePosition";

    private RadioGroup rgTitle;
    private RadioButton rbLive;
    private RadioButton rbQuad;
    private RadioButton rbDownload;
    private LinearLayout ltBottom;
    private Button btnHelp;
    private Button btnImport;
    private Button btnAddNew;

    private LiveViewFragment lvFragment;
    private QuadViewFragment qvFragment;
    private DownloadFragment dlFragment;

    private AlertDialog notifyDialog;
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println(TAG + "  onCreate>>");
        setContentView(R.layout.activity_main);
        initView();
        initData();
        initEvent();
        checkNotification(getIntent());
        // request storage permissions at runtime on Android 6.0 and above
        if (Build.VERSION.SDK_INT > 22){
            String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE };
            int requestCode = 200;
            requestPermissions(permissions,requestCode);
        }
    }


    private void initView() {
        rgTitle = findViewById(R.id.rg_title);
        rbQuad = findViewById(R.id.rb_quad);
        rbLive = findViewById(R.id.rb_live);
        rbDownload = findViewById(R.id.rb_download);
        ltBottom = findViewById(R.id.lt_bottom);
        btnAddNew = findViewById(R.id.btn_add_new_cam);
        btnHelp = findViewById(R.id.btn_help);
        btnImport = findViewById(R.id.btn_import_cam);
        lvFragment = LiveViewFragment.newInstance(LiveViewFragment.ENTRANCE_LIVE);
        qvFragment = new QuadViewFragment();
        dlFragment = new DownloadFragment();
    }

    private void initData() {
        JNIInterface.initMoreDecode(4);
        // App.devices is shared across the process. A non-empty list means IOTC was already set up
        // in an earlier run of this activity, so initialisation is skipped.
        if (App.devices.size() == 0) {
            IOTCAPIs.IOTC_Initialize2(0);
        }
        // Runs before initEvent attaches the change listener, so checking the live tab triggers
        // nothing. The live fragment therefore has to be added explicitly here.
        rbLive.setChecked(true);
        getFragmentManager().beginTransaction()
                .replace(R.id.lt_view, lvFragment).commit();
    }

    /**
     * Safe to run on every resume. A device without a Client gets a new one that is started and
     * attached. A device that already has one only has its refreshed name, UID and password pushed
     * into it through updateInfo.
     */
    private void initClient(List<DeviceInfo> devices) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getClient() == null) {
                Client client = new Client(devices.get(i));
                client.start();
                devices.get(i).setClient(client);
                System.out.println(TAG+"client=" + devices.get(i).getClient());

            } else {
                devices.get(i).getClient().updateInfo(devices.get(i));
            }
        }
    }

    private void initEvent() {
        btnAddNew.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        btnImport.setOnClickListener(this);
        rgTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.rb_quad:
                        getFragmentManager().beginTransaction()
                                .replace(R.id.lt_view, qvFragment).commit();
                        // The add, help and import buttons only apply to the live and download
                        // tabs.
                        ltBottom.setVisibility(View.GONE);
                        break;
                    case R.id.rb_live:
                        getFragmentManager().beginTransaction()
                                .replace(R.id.lt_view, lvFragment).commit();
                        ltBottom.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_download:
                        getFragmentManager().beginTransaction()
                                .replace(R.id.lt_view, dlFragment).commit();
                        ltBottom.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;

                }
            }
        });
    }

    @Override
    protected void onResume() {
        System.out.println(TAG + "  onResume   >>>>>>>>>");
        updateDevices();
        super.onResume();
    }

    /**
     * Matches stored records to the in-memory list by id. For example, stored ids {1,2,3} against
     * App.devices ids {1,2} updates entries 1 and 2 in place, keeping their Client objects, and
     * appends 3. Records no longer in storage are not removed from App.devices.
     */
    private void updateDevices() {
        ArrayList<DeviceInfo> infos = DeviceManger.getDevicesInfo(this);
        for (int i = 0; i < infos.size(); i++) {
            DeviceInfo info = infos.get(i);
            boolean isExist = false;
            for (int j = 0; j < App.devices.size(); j++) {
                System.out.println(TAG+"updateDevices UID=" + info.getUid() + ">>id=" + info.getId());
                if (info.getId() == App.devices.get(j).getId()) {
                    System.out.println(TAG+"updateDevices isExist");
                    isExist = true;
                    App.devices.get(j).setName(info.getName());
                    App.devices.get(j).setQuadPosition(info.getQuadPosition());
                    App.devices.get(j).setUid(info.getUid());
                    App.devices.get(j).setPassword(info.getPassword());
                    break;
                }
            }
            if (!isExist) {
                App.devices.add(info);
            }
        }
        initClient(App.devices);
    }

    private void checkNotification(Intent intent) {
        // Returns null on an ordinary launch. The extra is only present when the intent came from
        // a push message.
        PushMessageInfo info = (PushMessageInfo) intent.getSerializableExtra(Client.EXTRA_PUSH_MESSAGE);
        if (info != null) {
            System.out.println(TAG+"checkNotification >>");
            showNotifyDialog(info);
        }
    }

    private void showNotifyDialog(final PushMessageInfo info) {
        // Closes a dialog that is still open from an earlier push, so only the newest message is
        // shown.
        if (notifyDialog != null) {
            notifyDialog.cancel();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyDialogStyle);
        notifyDialog = builder.create();
        View view = LayoutInflater.from(this).
                inflate(R.layout.dialog_notification_live_fragment, null);
        Button btnEnter = view.findViewById(R.id.btn_enter);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvContent.setText(info.getMsg());
        tvTitle.setText(getDevName(info.getUid()));
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the UID up when the button is clicked, not when the dialog opens, because
                // the device list may change in between. -1 means the camera is no longer known.
                int position = getPosition(info.getUid());
                if (position < 0){
                    notifyDialog.cancel();
                    return;
                }
                if (App.devices.get(position).getClient().status != Client.STATUS_ONLINE){
                    showToast(getString(R.string.tv_tip_device_offline));
                    notifyDialog.cancel();
                    return;
                }
                Intent intent = new Intent(getBaseContext(), LiveActivity.class);
                intent.putExtra(EXTRA_DEVICE_POSITION, position);
                startActivity(intent);
                notifyDialog.cancel();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyDialog.cancel();
            }
        });
        notifyDialog.show();
        // AlertDialog builds its own layout the first time it is shown. Setting the custom view
        // after show() replaces that layout, so the dialog shows the custom view instead of an
        // empty alert.
        notifyDialog.setContentView(view);
    }

    /**
     * Returns the index of the first device whose UID matches, or -1 when none does.
     */
    private int getPosition(String uid) {
        int position = -1;
        for (int i = 0; i < App.devices.size(); i++) {
            if (uid.equals(App.devices.get(i).getUid())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Returns the name of the first device with a matching UID, or an empty title when none
     * matches.
     */
    private String getDevName(String uid) {
        String name = "";
        for (int i = 0; i < App.devices.size(); i++) {
            if (uid.equals(App.devices.get(i).getUid())) {
                name = App.devices.get(i).getName();
                break;
            }
        }
        return name;
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println(TAG + "  onPause   >>>>>>>>>");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println(TAG + "  onDestroy   >>>>>>>>>");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println(TAG+"onNewIntent >>>");
        checkNotification(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_new_cam:
                startAddNewActivity();
                break;
            case R.id.btn_help:
                Intent iHelp = new Intent(this,HelpActivity.class);
                startActivity(iHelp);
                break;
            case R.id.btn_import_cam:
                Intent iImport = new Intent(this,ImportCamActivity.class);
                startActivity(iImport);
                break;
        }
    }

    private void startAddNewActivity() {
        Intent iAdd = new Intent(this, ConnectionSettingActivity.class);
        iAdd.putExtra(MainActivity.EXTRA_TITLE, getString(R.string.tv_add_new_cam));
        // Marks the launch with EXTRA_ENTRANCE_ADD, so the same settings screen runs in add-camera
        // mode with the add-new title.
        iAdd.putExtra(MainActivity.EXTRA_ENTRANCE, MainActivity.EXTRA_ENTRANCE_ADD);
        startActivity(iAdd);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println(TAG+"resultCode  >>"+resultCode);
    }

    private void showToast(String s){
        if (toast != null){
            toast.cancel();
        }
        toast = Toast.makeText(this,s,Toast.LENGTH_SHORT);
        toast.show();
    }
}
