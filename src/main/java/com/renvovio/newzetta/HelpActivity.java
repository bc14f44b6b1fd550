/*
 * Shows the help layout and closes itself when the back button is tapped.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 帮助页面
 */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
