/*
 * Shows every camera in the shared App.devices list as a row with its name, UID, connection status
 * and a saved thumbnail, and turns taps into navigation. The entrance argument picks the tap
 * behaviour. In live mode a tap opens LiveActivity when the device is online. In quad mode a tap
 * hands the row position back to the host activity as its result. The settings button opens
 * SettingActivity. A Timer started in onResume and cancelled in onPause posts a refresh message
 * every few seconds, and the Handler turns it into notifyDataSetChanged on its own thread, so row
 * statuses follow the clients.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveViewFragment extends Fragment {
    private static final String ARG_ENTRANCE = "entrance";
    private static final String TAG = "LiveViewFragment >>>>>>>";
    public static final int      ENTRANCE_LIVE = 0;
    public static final int      ENTRANCE_QUAD = 1;

    private static final int WHAT_NOTIFY_UPDATE_VIEW    = 0;
    private static final int WHAT_TIP_DEVICE_OFFLINE    = 1;
    private static final int WHAT_TIP_DEVICE_EXIST_QUAD = 2;


    private ListView      mListView;
    private LiveAdapter   mAdapter;
    private List<DeviceInfo> mDevices = new ArrayList<>();
    /**
     * Stays -1 when no arguments were given. The tap then takes the final else branch (live view),
     * and the settings button stays visible.
     */
    private int           entrance = -1;
    private Timer         timer;
    /**
     * Ends with a separator, so a thumbnail path is just this prefix plus the device UID plus
     * ".png".
     */
    private String        thumbnailPath = "";
    private Toast toast;

    /**
     * TimerTask.run executes on the timer's background thread, which must not touch views. It only
     * sends WHAT_NOTIFY_UPDATE_VIEW, and the adapter refresh happens here on the looper of the
     * thread that created the fragment.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_NOTIFY_UPDATE_VIEW:
                    if (mAdapter != null){
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case WHAT_TIP_DEVICE_OFFLINE:
                    showToast(getString(R.string.tv_tip_device_offline));
                    break;
                case WHAT_TIP_DEVICE_EXIST_QUAD:
                    showToast(getString(R.string.tv_tip_exist_quad));
                    break;
            }
        }
    };

    public static LiveViewFragment newInstance(int ent) {
        LiveViewFragment fragment = new LiveViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ENTRANCE, ent);
        fragment.setArguments(args);
        return fragment;
    }

    public LiveViewFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            entrance = getArguments().getInt(ARG_ENTRANCE);

        // Builds "<external storage root>/<app name>/Thumbnail/". getAdapter's rows look up
        // "<uid>.png" under this directory.
        thumbnailPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+
                getString(R.string.app_name)+File.separator+"Thumbnail"+File.separator;

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_live_view, container, false);
        mListView = view.findViewById(R.id.lv_live_device);
        // Holds the same list object as App.devices rather than a copy. Devices that
        // MainActivity.updateDevices adds or edits appear on the next notifyDataSetChanged without
        // reassigning.
        mDevices =  App.devices;
        mAdapter = new LiveAdapter();
        mListView.setAdapter(mAdapter);
        mAdapter.setOnSettingClickListener(new OnSettingClickListener() {
            public void onSettingClick(int position) {
                Intent i = new Intent(getActivity(),
                        SettingActivity.class);
                i.putExtra(MainActivity.EXTRA_DEVICE_POSITION, position);
                startActivity(i);
            }

            @Override
            public void onItemClick(int position) {
                System.out.println(TAG+"onItemClick position="+position);
                if ( entrance == ENTRANCE_LIVE) {
                    System.out.println(TAG+"ENTRANCE_LIVE position="+position);
                    enterLive(position);
                }
                //add quad
                else if(entrance == ENTRANCE_QUAD) {
                    // A quadPosition of 0 or more means the camera already occupies a quad cell,
                    // so the user is only told so. A negative value means it is free to add.
                    if (mDevices.get(position).getQuadPosition() >= 0) {
                        mHandler.sendEmptyMessage(WHAT_TIP_DEVICE_EXIST_QUAD);
                    } else {
                        addQuad(position);
                    }
                }else {
                    enterLive(position);
                    System.out.println(TAG+"else position="+position);
                }
            }
        });
        return view;
    }

    private void addQuad(int position) {
        Intent intent = new Intent();
        intent.putExtra(QuadViewFragment.EXTRA_POSITION, position) ;
        System.out.println(TAG+"addQuad position="+position);
        // Returns the tapped index under QuadViewFragment.EXTRA_POSITION to whatever started the
        // host activity for a result, then closes the host. Quad mode therefore only makes sense
        // inside an activity launched with startActivityForResult.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void enterLive(int position) {
        System.out.println(TAG+"enterLive>>> position="+position);
        // A device that has no Client yet counts as connecting. It is treated like any non-online
        // status and produces the offline tip instead of opening LiveActivity.
        int status = Client.STATUS_CONNECTING;
        if (App.devices.get(position).getClient() != null) {
            status = App.devices.get(position).getClient().status;
        }
        if (status == Client.STATUS_ONLINE) {
            Intent intent = new Intent(getActivity(), LiveActivity.class);
            intent.putExtra(MainActivity.EXTRA_DEVICE_POSITION,position);
            startActivity(intent);
        }
        else {                          
            mHandler.sendEmptyMessage(WHAT_TIP_DEVICE_OFFLINE);
        }
    }

    public void onResume() {
        super.onResume();
        System.out.println(TAG+"onResume >>>>>>>>>");
        mDevices = App.devices;
        System.out.println(TAG+"onResume>>>>mDevices.size="+mDevices.size()+
                ">>>MainActivity.devices.size="+App.devices.size());
        mAdapter.notifyDataSetChanged();
        timer = new Timer();
        // A new Timer is created on every resume. The first refresh fires after 1000 ms and then
        // repeats every 3000 ms until onPause cancels it, which keeps timers from piling up across
        // resume cycles.
        timer.schedule(new TimerTask() {
            public void run() {
                mHandler.sendEmptyMessage(WHAT_NOTIFY_UPDATE_VIEW);
            }
        }, 1000, 3000);
    }

    public void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Cancels the previous toast first, so repeated taps replace the message instead of queueing
     * several in a row.
     */
    private void showToast(String s){
        if (toast != null){
            toast.cancel();
        }
        toast = Toast.makeText(getActivity(),s,Toast.LENGTH_SHORT);
        toast.show();
    }
    private class LiveAdapter extends BaseAdapter {
        private class ViewHolder {
            private  TextView tvName;
            private  TextView tvStatus;
            private  TextView tvUid;
            private  LinearLayout ltSetting;
            private  ImageView ivThl;
        }

        private OnSettingClickListener listener;

        private LiveAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // The count follows the shared device list directly, so its size at refresh time
            // decides how many rows exist.
            return mDevices.size();
        }

        @Override
        public Object getItem(int i) {
            return mDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the list position as the id, because DeviceInfo supplies nothing else here.
            return i;
        }

        @Override
        // create a new view of my layout and inflate it in the row
        public View getView(int i, View view, ViewGroup viewGroup) {
            // On a recycled row, this fresh holder is discarded and replaced by the one stored in
            // the view's tag. Only newly inflated rows fill in and attach a holder.
            ViewHolder vh=new ViewHolder();
            if (view == null) {
                view = LayoutInflater.from(getActivity()).
                        inflate(R.layout.item_fragment_live_list, null);
                vh.tvName = view.findViewById(R.id.tv_name);
                vh.tvStatus = view.findViewById(R.id.tv_status);
                vh.tvUid = view.findViewById(R.id.tv_uid);
                vh.ltSetting = view.findViewById(R.id.lt_setting);
                vh.ivThl =  view.findViewById(R.id.iv_thl);
                view.setTag(vh);
            } else {
                vh= (ViewHolder) view.getTag();
            }

            // Quad mode hides the settings button, because a tap there only picks a camera for a
            // cell.
            if (entrance ==ENTRANCE_QUAD) {
                vh.ltSetting.setVisibility(View.GONE);
            } else {
                vh.ltSetting.setVisibility(View.VISIBLE);
            }
            vh.tvName.setText(mDevices.get(i).getName());
            vh.tvUid.setText(mDevices.get(i).getUid());
            if (mDevices.get(i).getClient() != null) {
                int status = mDevices.get(i).getClient().status;
                // Starts as the connecting text, so any status code not listed below is also shown
                // as connecting. When the device has no Client, tvStatus is not written at all.
                String sStatus = getString(R.string.tv_status_connecting);
                switch (status) {
                    case Client.STATUS_CONNECTING:
                        sStatus = getString(R.string.tv_status_connecting);
                        break;
                    case Client.STATUS_OFFLINE:
                        sStatus = getString(R.string.tv_status_offline);
                        break;
                    case Client.STATUS_ONLINE:
                        sStatus = getString(R.string.tv_status_online);
                        break;
                    case Client.STATUS_PWD_ERRO:
                        sStatus = getString(R.string.tv_status_pwd_error);
                        break;
                }
                vh.tvStatus.setText(sStatus);
            }

            // Both click listeners are rebound on every getView call with the current index. A
            // recycled row therefore reports its new position, not the one it was first built for.
            vh.ltSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null)
                        listener.onSettingClick(i);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null)
                        listener.onItemClick(i);
                }
            });
            // For example, a device with UID "X1" is looked up at thumbnailPath + "X1.png". When
            // that file is missing, the row falls back to the default picture.
            String imgPath = thumbnailPath+mDevices.get(i).getUid()+".png";
            if (new File(imgPath).exists()) {
                ImageLoader.getInstance().loadImage(imgPath,vh.ivThl);
            } else {
                vh.ivThl.setTag(null);      // a load still pending for the row's last camera must not land here
                vh.ivThl.setBackgroundResource(R.mipmap.ic_photo_default);
            }
            return view;
        }

        private void showThumbnail(final ViewHolder vh, final int i) {
            vh.ivThl.post(new Runnable() {
                @Override
                public void run() {
                    int width = vh.ivThl.getWidth();
                    int height = vh.ivThl.getHeight();
                    String imgPath = thumbnailPath+mDevices.get(i).getUid()+".png";
                    if (new File(imgPath).exists()) {
                        Bitmap bmp = Utils.getImageThumbnail(imgPath,width,height);
                        vh.ivThl.setBackground(new BitmapDrawable(bmp));
                    }
                }
            });
        }

        /**
         * Only one listener is kept. A later call replaces the earlier one, and while it is null,
         * clicks on rows and settings do nothing.
         */
        public void setOnSettingClickListener(OnSettingClickListener listener){
            this.listener=listener;
        }
    }

    /**
     * Callback the adapter uses to report row clicks by position. onSettingClick is for the
     * settings button and onItemClick is for the row itself.
     */
    public interface OnSettingClickListener {
        void onSettingClick(int position);
        void onItemClick(int position);
    }
}
