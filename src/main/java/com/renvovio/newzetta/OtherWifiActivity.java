/*
 * Lets the user enter a Wi-Fi network by hand: an SSID, an encryption type from a spinner, and a
 * password row that is hidden for open networks. Confirm checks that an SSID is present, and a
 * password too unless the network is open. It then returns the WiFiInfo as RESULT_OK inside a
 * Bundle stored under EXTRA_WIFI_INFO. Back closes the screen without setting a result.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class OtherWifiActivity extends Activity implements View.OnClickListener{						
	private TextView tvTitle;
	private TextView tvConfirm;
	private Spinner spSecurity;
	private Button btnBack;
	private LinearLayout ltPwd;
	private EditText etSsid;
	private EditText etPwd;
	private WiFiInfo info;
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_wifi);
		initView();
		initEvent();
	}
	

	private void initView() {
		tvTitle = findViewById(R.id.tv_title);
		tvConfirm = findViewById(R.id.tv_confirm);
		spSecurity = findViewById(R.id.sp_security);
		btnBack = findViewById(R.id.btn_back);
		ltPwd = findViewById(R.id.lt_wifi_password);
		etSsid= findViewById(R.id.et_wifi_ssid);
		etPwd = findViewById(R.id.et_other_wifi_password);
		spSecurity.setSelection(0);
		// Starts with empty SSID and password and no encryption. The spinner callback overwrites
		// the encryption type once a selection is reported.
		info = new WiFiInfo("", "", WiFiInfo.AVIOTC_WIFI_AP_ENC_NONE);
		spSecurity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Spinner positions are zero-based, and the encryption codes start one higher.
				// Position 0 becomes type 1, and position 2 becomes type 3.
				info.setEncType((byte)(position + 1));
				// encryption type 1: open network, no password needed
				if (info.getEncType() == WiFiInfo.AVIOTC_WIFI_AP_ENC_NONE) {
					ltPwd.setVisibility(View.GONE);
				} else {
					ltPwd.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
	}

	private void initEvent() {
		btnBack.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.tv_confirm:
				String ssid = etSsid.getText().toString();
				String pwd = etPwd.getText().toString();
				// The typed values are stored before validation. If a check fails, nothing is
				// returned, and the next confirm stores the new values again.
				info.setSsid(ssid);
				info.setPassword(pwd);
				if (TextUtils.isEmpty(ssid)){
					showToast(getString(R.string.tv_tip_input_ssid));
					return;
				}
				if (info.getEncType() != WiFiInfo.AVIOTC_WIFI_AP_ENC_NONE){
					if (TextUtils.isEmpty(pwd)){
						showToast(getString(R.string.tv_tip_input_wifi_pwd));
						return;
					}
				}
				Intent iData = new Intent();
				Bundle b = new Bundle();
				b.putSerializable(WiFiInfo.EXTRA_WIFI_INFO, info);
				// The WiFiInfo is wrapped in a Bundle that is itself stored under the same key.
				// The receiver must call getBundleExtra first and then getSerializable.
				iData.putExtra(WiFiInfo.EXTRA_WIFI_INFO, b);
				setResult(RESULT_OK, iData);
				finish();
				break;
		}
	}

	private void showToast(String s){
		if (toast != null){
			toast.cancel();
		}
		toast = Toast.makeText(this,s,Toast.LENGTH_SHORT);
		toast.show();
	}
}
