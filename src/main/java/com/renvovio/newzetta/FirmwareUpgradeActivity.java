/*
 * Shows the firmware upgrade screen with its title set, and a back button that closes the
 * activity.
 */
package com.renvovio.newzetta;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * 用于固件升级的Activity
 */
public class FirmwareUpgradeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_upgrade);

        ((TextView)findViewById(R.id.tv_title)).setText(R.string.tv_fw_upgrade);

        // Back only finishes this activity and returns to the previous screen.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
