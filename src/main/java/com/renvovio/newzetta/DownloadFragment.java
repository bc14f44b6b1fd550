/*
 * Shows one list row per device from the shared App.devices list, with each camera's total
 * storage, free storage and recorded file count. On each resume a background thread asks every
 * device's Client for media info. Each row's getView sets a listener on that Client, and when a
 * reply arrives the listener posts a message so the list is redrawn from the updated Client
 * fields. Listeners are cleared when the view is destroyed, so late replies are not delivered to a
 * list that is gone. Tapping an online device opens DownloadActivity with that device's list
 * index.
 */
package com.renvovio.newzetta;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends Fragment {

    private ListView mListView;

    private DownloadAdapter mAdapter;
    private List<DeviceInfo> mDevices = new ArrayList<>();

    /**
     * The only message code the handler handles: redraw the list after media info arrives.
     */
    private static final int WHAT_GET_MEDIA_INFO = 0;
    private String TAG = "DownloadFragment >>>>>";
    /**
     * Created with no looper argument, so it runs on the thread that builds the fragment. The
     * listener callback only posts to it, and all adapter refreshes happen here.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WHAT_GET_MEDIA_INFO:
                    // Re-reads App.devices before refreshing, so the list picks up that reference
                    // if it was replaced.
                    mDevices = App.devices;
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private Toast toast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download, container, false);
        mListView = view.findViewById(R.id.lv_download);

        mDevices = App.devices;
        mAdapter = new DownloadAdapter();
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Offline devices only get a toast; nothing is launched.
                if(mDevices.get(i).getClient().status != Client.STATUS_ONLINE){//未登录成功
                    showToast(getString(R.string.tv_tip_device_offline));
                }else{
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    // Passes the list index, not the uid, so the receiving activity must read the
                    // same App.devices order.
                    intent.putExtra(MainActivity.EXTRA_DEVICE_POSITION,i);
                    startActivity(intent);
                }

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取录像个数
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mDevices.size(); i++) {
                    int ret = mDevices.get(i).getClient().getMediaInfo();
                    System.out.println(TAG + mDevices.get(i).getUid() +">>getMediaInfo ret="+ ret);
                }
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //列表不在时不接受结果，再显示时getView重新设置
        for (int i = 0; i < mDevices.size(); i++) {
            mDevices.get(i).getClient().setOnGetMediaInfoListener(null);
        }
    }

    private class DownloadAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A fresh holder is allocated on each call, but on a recycled view it is swapped for
            // the one stored in the view's tag.
            ViewHolder vh = new ViewHolder();
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_download_list, null);
                vh.tvName = view.findViewById(R.id.tv_name);
                vh.tvTotalSize = view.findViewById(R.id.tv_total_size);
                vh.tvFreeSize = view.findViewById(R.id.tv_free_size);
                vh.tvFileNum = view.findViewById(R.id.tv_count);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            //TODO 未获取到下载信息以前，都是有多少显示多少
            vh.tvName.setText(mDevices.get(i).getName());
            // Storage values are in megabytes; only positive values are turned into bytes for
            // formatFileSize. For example, 16 becomes 16 * 1024 * 1024 = 16777216 bytes and shows
            // as about 16 MB. Zero or negative values are passed on unchanged.
            long total = mDevices.get(i).getClient().totalStorage;
            System.out.println(TAG+"TOTAL="+total);
            if(total>0){
                total = total*1024*1024;//单位 M
            }
            long free = mDevices.get(i).getClient().freeStorage;
            if(free>0){
                free = free*1024*1024;
            }
            int num = mDevices.get(i).getClient().fileCount;
            vh.tvTotalSize.setText(Formatter.formatFileSize(getActivity(), total));
            vh.tvFreeSize.setText(Formatter.formatFileSize(getActivity(), free));
            vh.tvFileNum.setText("" + num);

            // Sets a new listener each time the row is drawn, replacing the earlier one. The
            // callback may run off the UI thread, so it only posts a message to mHandler.
            mDevices.get(i).getClient().setOnGetMediaInfoListener(new Client.OnGetMediaInfoListener() {
                @Override
                public void onGetMediaInfo(String uid) {
                    mHandler.sendEmptyMessage(WHAT_GET_MEDIA_INFO);
                    System.out.println(TAG+"onGetMediaInfo uid="+uid);
                }
            });

            return view;
        }

        private class ViewHolder {
            private TextView tvName;
            private TextView tvTotalSize;
            private TextView tvFreeSize;
            private TextView tvFileNum;
        }
    }

    /**
     * Cancels the toast still showing, so quick repeated taps replace the message instead of
     * queueing them.
     */
    private void showToast(String tip) {
        if(toast!=null){
            toast.cancel();
        }
        toast = Toast.makeText(getActivity(),tip,Toast.LENGTH_SHORT);
        toast.show();
    }
}
