/*
 * Hosts a LiveViewFragment, opened with the quad entrance flag, inside the list container, under a
 * "select device" title with a back button that closes the screen. The fragment decides how
 * picking a device links it to a four-split screen slot.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 此Activity是用来关联设备和四分屏位置的列表
 */
public class ListForQuadActivity extends Activity{

	private LinearLayout ltList;

	private TextView tvTitle;
	private Button btnBack;
	private LiveViewFragment lvFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_for_quad);

		initView();
	}

	private void initView() {
		ltList = findViewById(R.id.lt_list);
		tvTitle = findViewById(R.id.tv_title);
		btnBack = findViewById(R.id.btn_back);
		tvTitle.setText(R.string.tv_select_device);

		// The ENTRANCE_QUAD flag tells the fragment it was opened from here, not from the normal
		// live view.
		lvFragment = LiveViewFragment.newInstance(LiveViewFragment.ENTRANCE_QUAD);

		// Uses replace, so a fragment already in the container is swapped out rather than stacked;
		// this transaction is not added to the back stack.
		getFragmentManager().beginTransaction().replace(R.id.lt_list,lvFragment).commit();

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
