/*
 * Adds a camera from a form with uid, name and password fields. On confirm, the fields are checked
 * in order, and the first empty one shows its own tip and stops. The uid is then compared with
 * every stored device, and a match shows an "exists" tip instead of saving. Otherwise the device
 * is saved through DeviceManger, with its notifications turned on, and the screen closes. Cancel
 * and back both just close the screen.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class ImportCamActivity extends Activity implements View.OnClickListener {

    private TextView tvTitle;
    private EditText etUid;
    private EditText etName;
    private EditText etPwd;
    private Button btnConfirm;
    private Button btnCancel;
    private Button btnBack;

    private Toast toast;

    /**
     * Every imported device is saved with this fixed account, since the form has no account field.
     */
    private String account = "admin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_cam);

        initView();
        initEvent();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        etUid = findViewById(R.id.et_uid);
        etName = findViewById(R.id.et_name);
        etPwd = findViewById(R.id.et_pwd);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
        btnBack = findViewById(R.id.btn_back);

        tvTitle.setText(R.string.tv_import_cam);
    }

    private void initEvent() {
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                checkInput();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Checks the fields in the order uid, name, password, so only the first empty one is reported.
     */
    private void checkInput() {
        if (TextUtils.isEmpty(etUid.getText().toString())) {
            showToast(getString(R.string.tv_tip_input_id));
            return;
        }
        if (TextUtils.isEmpty(etName.getText().toString())) {
            showToast(getString(R.string.tv_tip_input_user_name));
            return;
        }
        if (TextUtils.isEmpty(etPwd.getText().toString())) {
            showToast(getString(R.string.tv_tip_input_user_pwd));
            return;
        }
        //查看此ID是否已经存在
        boolean isUidExist = false;
        // Compares with exact string equality, which is case-sensitive and does not trim spaces,
        // so "ABC" and "abc " count as different uids.
        List<DeviceInfo> deviceInfos = DeviceManger.getDevicesInfo(ImportCamActivity.this);
        for (int i = 0; i < deviceInfos.size(); i++) {
            if (etUid.getText().toString().equals(deviceInfos.get(i).getUid())) {
                isUidExist = true;
                showToast( "ID \"" + etUid.getText().toString() + "\"" +getString(R.string.tv_tip_cam_exist));
                break;
            }
        }
        if (!isUidExist) {
            // The four-argument constructor carries no quad position or id; saveDevice writes only
            // the four fields.
            DeviceInfo newD = new DeviceInfo(etUid.getText().toString(), etName.getText().toString(), account, etPwd.getText().toString());
            DeviceManger.saveDevice(ImportCamActivity.this,newD);
            showToast(getString(R.string.tv_tip_import_success));
            // Finishes right after saving, so the user returns to the previous screen, which must
            // reload the device list itself to show the new entry.
            finish();
        }
    }

    private void showToast(String tip) {
        if(toast!=null){
            toast.cancel();
        }
        toast = Toast.makeText(ImportCamActivity.this,tip,Toast.LENGTH_SHORT);
        toast.show();
    }
}
