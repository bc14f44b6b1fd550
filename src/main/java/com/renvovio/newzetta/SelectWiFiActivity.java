/*
 * Shows the Wi-Fi networks reported by one device and returns the chosen one to the caller.
 * onCreate reads a device index from the launching intent, looks the device up in App.devices,
 * then wires the buttons and a Client listener before requesting the list. getWiFiList posts a
 * delayed timeout message, empties the list, shows the loading view and asks the client on a new
 * thread. The listener swaps in the received list and posts a message, so the Handler can hide
 * loading, cancel the timeout and refresh the adapter on the thread that created it. A tapped row
 * returns its WiFiInfo in a Bundle under EXTRA_WIFI_INFO, and a RESULT_OK from OtherWifiActivity
 * is passed through unchanged.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SelectWiFiActivity extends Activity implements View.OnClickListener
{
	/**
	 * Request code for OtherWifiActivity, matched again in onActivityResult.
	 */
	public static final int REQUEST_OTHER=0;
    private DeviceInfo                                           deviceInfo;

	/**
	 * Index into App.devices taken from the intent extra; -1 means the extra was absent.
	 */
	private int        position;
	private Toast      toast;
	private Button				                    btnBack, btnRefresh, btnOther;
    private TextView	tvTitle;
    private LinearLayout                            ltLoading;
    private ListView       lvWiFi;
    /**
     * Backing list of the adapter; the listener replaces it as a whole, so row indexes always
     * refer to the latest list.
     */
    private List<WiFiInfo> wiFiInfos = new ArrayList<WiFiInfo>();
    private WiFiListAdapter mAdapter;
    private String TAG = "SelectWiFiActivity >>>>";

	/**
	 * get wifi list timeout ms 设置搜索WIFI超时时间
	 */
	private int    timeoutMs      = 5000;
	/**
	 * Both message codes are handled only by mHandler below.
	 */
	private static final int WHAT_GET_WIFI_LIST = 0;
    private static final int WHAT_GET_TIME_OUT  = -1;
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity, which
	 * lets the background callback reach the views through it.
	 */
	private Handler    mHandler       = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_GET_WIFI_LIST:
				// Removes the pending timeout message so a list that arrives in time does not also
				// raise the timeout toast.
				cancelLoading();
				btnRefresh.clearAnimation();
				if (null != mAdapter) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			// Fires timeoutMs after a request unless cancelLoading removed it first.
			case WHAT_GET_TIME_OUT:
				if (null != ltLoading) {
					ltLoading.setVisibility(View.GONE);
				}
				showToast(getString(R.string.tv_tip_get_timeout));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_wifi);

		initView();
		// initView calls finish() when the index is missing, but onCreate still continues;
		// returning here keeps initEvent and initData from dereferencing a null device.
		if (deviceInfo == null) {
			return;
		}
		initEvent();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending timeout so no toast is shown after the activity is gone, and clears
		// the listener so the client stops calling back into this instance.
		mHandler.removeMessages(WHAT_GET_TIME_OUT);
		if (deviceInfo != null) {
			deviceInfo.getClient().setOnGetWiFiListListener(null);
		}
	}

	private void initView() {
		btnBack = findViewById(R.id.btn_back);
		btnRefresh = findViewById(R.id.btn_refresh);
		tvTitle = findViewById(R.id.tv_title);
		tvTitle.setText(R.string.tv_select_wifi);

		btnOther = findViewById(R.id.btn_other);

		lvWiFi = findViewById(R.id.lv_wifi);
		ltLoading = findViewById(R.id.lt_loading);
		mAdapter = new WiFiListAdapter();
		lvWiFi.setAdapter(mAdapter);

		// The -1 default is the only value treated as an error; other indexes go straight to
		// App.devices.get.
		position = getIntent().getIntExtra(MainActivity.EXTRA_DEVICE_POSITION, -1);

		if (position == -1)
		{
			System.out.println(TAG+"onCreate >>>>>get Device error");
			finish();
		}
		else
			deviceInfo = App.devices.get(position);

	}
	private void initEvent()
	{
		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnOther.setOnClickListener(this);
		deviceInfo.getClient().setOnGetWiFiListListener(new Client.OnGetWiFiListListener()
		{
			@Override
			public void onGetWiFiList(List<WiFiInfo> infos)
			{
				// Called from the client's side, so only the list is swapped here and all view
				// work is left to the Handler.
				wiFiInfos = infos;
                mHandler.sendEmptyMessage(WHAT_GET_WIFI_LIST);
				System.out.println(TAG+"GET WIFI LIST size="+wiFiInfos.size());
			}
		});
        lvWiFi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The row index i matches wiFiInfos because the adapter reads the same
                        // list.
                        bundle.putSerializable(WiFiInfo.EXTRA_WIFI_INFO,wiFiInfos.get(i));
                        intent.putExtra(WiFiInfo.EXTRA_WIFI_INFO, bundle);
                        setResult(RESULT_OK, intent);
                        finish();
            }
        });
	}
	private void initData()
	{

			getWiFiList();


	}

	private void getWiFiList() {
		/**
		 * 设置超时提醒
		 */
		mHandler.sendEmptyMessageDelayed(WHAT_GET_TIME_OUT, timeoutMs);
		// Emptying the list and notifying the adapter clears old rows while the new request is in
		// flight.
		wiFiInfos.clear();
		mAdapter.notifyDataSetChanged();
		ltLoading.setVisibility(View.VISIBLE);
		// The client call runs off the main thread; its int result is only logged, and the list
		// itself arrives through the listener set in initEvent.
		new Thread(new Runnable() {
			@Override
			public void run() {

				int ret = deviceInfo.getClient().getWiFiList();

				System.out.println(TAG+"getWiFiList RESULT="+ret);
			}
		}).start();

	}

	private void cancelLoading() {
		mHandler.removeMessages(WHAT_GET_TIME_OUT);
		if (null != ltLoading) {
			ltLoading.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_refresh:
				// The spin started here is cleared when the WHAT_GET_WIFI_LIST message arrives.
				Animation anim= AnimationUtils.loadAnimation(this,R.anim.anim_refresh);
				anim.setInterpolator(new LinearInterpolator());
				v.startAnimation(anim);
				getWiFiList();
				break;
			case R.id.btn_other:

				Intent iOther=new Intent(this,OtherWifiActivity.class);
				startActivityForResult(iOther,REQUEST_OTHER);
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case REQUEST_OTHER:
				if (resultCode==RESULT_OK)
				{
					// Forwards the other activity's data intent as this activity's result, then
					// closes both screens in turn.
					setResult(RESULT_OK, data);
					finish();
				}
				break;
		}
	}

    /**
     * Cancels the previous toast so repeated messages replace each other instead of queuing.
     */
    private void showToast(String content) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        toast.show();
    }

    private class WiFiListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return wiFiInfos.size();
        }

        @Override
        public Object getItem(int i)
        {
            return wiFiInfos.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh holder is made each call but is replaced by the tagged one when a recycled
            // view is reused.
            ViewHolder vh = new ViewHolder();
            if (null == view) {
                view = LayoutInflater.from(SelectWiFiActivity.this).inflate(R.layout.item_select_wifi_activity_list, null);
                vh.tvSsid = view.findViewById(R.id.tv_ssid);
                vh.ivWFSignal = view.findViewById(R.id.iv_wifi_signal);
                vh.ivWFLock = view.findViewById(R.id.iv_wifi_lock);
                vh.tvStatus = view.findViewById(R.id.tv_status);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            vh.tvSsid.setText(wiFiInfos.get(i).getSsid());
            byte signal= wiFiInfos.get(i).getSignal();
            // Thresholds: 60 and above is strong, 31 to 59 normal, 30 and below weak; for example
            // 45 shows normal and 30 shows weak.
            if(signal>=60){//信号强

                vh.ivWFSignal.setBackgroundResource(R.mipmap.ic_wifi_signal_strong);
            }else if(signal>30&&signal<60){//信号普通
                vh.ivWFSignal.setBackgroundResource(R.mipmap.ic_wifi_signal_normal);
            }else{//信号弱
                vh.ivWFSignal.setBackgroundResource(R.mipmap.ic_wifi_signal_weak);
            }
            // Both branches set color and label visibility because a recycled row keeps whatever
            // the previous row set.
            if (wiFiInfos.get(i).getStatus() == WiFiInfo.AVIOTC_WIFI_AP_STATUS_CONNECTED)
            {
                vh.tvSsid.setTextColor(ContextCompat.getColor(SelectWiFiActivity.this, R.color.colorOrange));
                vh.tvStatus.setText(R.string.tv_connected);
                vh.tvStatus.setVisibility(View.VISIBLE);
            }
            else
            {
                vh.tvSsid.setTextColor(ContextCompat.getColor(SelectWiFiActivity.this, R.color.colorBlack));
                vh.tvStatus.setVisibility(View.GONE);
            }
            byte enc_type= wiFiInfos.get(i).getEncType();
            // Any value other than AVIOTC_WIFI_AP_ENC_NONE shows the lock, including
            // AVIOTC_WIFI_AP_ENC_INVALID.
            if (enc_type!= WiFiInfo.AVIOTC_WIFI_AP_ENC_NONE) {
                vh.ivWFLock.setVisibility(View.VISIBLE);
            } else {
                vh.ivWFLock.setVisibility(View.GONE);
            }
            return view;
        }
        private class ViewHolder {
            private ImageView ivWFSignal;
            private ImageView ivWFLock;
            private TextView  tvSsid;
            private TextView  tvStatus;
        }
    }
}
