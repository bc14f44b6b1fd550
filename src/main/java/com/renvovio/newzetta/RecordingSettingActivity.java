/*
 * Lets the user edit the recording time slots of one device, picked by its position in
 * App.devices, starting from a slot list passed in the launching intent. Row clicks in the list go
 * through TimePickerAdapter to the OnTimePickClickListener callbacks, which change the
 * TimingRecInfo objects in timings in place and then redraw the list. onTimings is a derived list
 * of the enabled slots only. It is rebuilt whenever a slot's on state or times change, and both
 * the red row backgrounds and the confirm-time check read it. On confirm, valid slots are sent to
 * the device on a worker thread, and a failure comes back through mHandler as a toast.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordingSettingActivity extends Activity implements View.OnClickListener {
    /**
     * Prefix added to the System.out debug lines below.
     */
    private String TAG = getClass().getName();
    /**
     * Message code that the worker thread posts to mHandler when setRecTiming returns a negative
     * value.
     */
    private static final int WHAT_SEND_DATA_ERROR = 0;
    /**
     * Replaced in initData by the list from the intent, so the adapter, the callbacks and the
     * sender all edit that same list.
     */
    private List<TimingRecInfo> timings = new ArrayList<>();
    /**
     * One map per enabled slot, in the same order as timings, holding its index (KEY_POSITION) and
     * its start and end in minutes; rebuilt only by notifyTimingsChanged.
     */
    private List<HashMap<String, Integer>> onTimings = new ArrayList<>();
    private DeviceInfo deviceInfo;

    private final static String KEY_START_TIME = "startTime";
    private final static String KEY_END_TIME = "endTime";
    private final static String KEY_POSITION = "position";
    private static final int LOCATION_START = 0;
    private static final int LOCATION_END = 1;
    private Button btnBack;
    private Button btnConfirm;
    private Button btnCancel;
    private ListView lvTimePicker;
    private TimePickerAdapter mAdapter;
    private TextView tvTitle;
    private TextView tvConfirm;

    /**
     * -1 means no device index was supplied; any other value indexes App.devices.
     */
    private int position = -1;
    /**
     * Holds the last toast so showToast can cancel it before showing the next one.
     */
    private Toast toast;
    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording_setting);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        lvTimePicker = findViewById(R.id.lv_time_picker);
        btnBack = findViewById(R.id.btn_back);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
        tvTitle = findViewById(R.id.tv_title);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setVisibility(View.GONE);
        tvTitle.setText(R.string.tv_rec_setting);
        mAdapter = new TimePickerAdapter();
        lvTimePicker.setAdapter(mAdapter);
    }

    private void initData() {
        // Without the device index there is no client to send to, so the activity closes instead
        // of loading data.
        position = getIntent().getIntExtra(MainActivity.EXTRA_DEVICE_POSITION, -1);
        if(position == -1) {
            System.out.println(TAG + "onCreate >>>>>get Device error");
            finish();
        } else {
            deviceInfo = App.devices.get(position);
            timings = (List<TimingRecInfo>) getIntent().getSerializableExtra(SettingActivity.EXTRA_TIMING_LIST);
            notifyTimingsChanged();
        }
    }

    /**
     * Must run after any change to a slot's on flag or times and before notifyDataSetChanged, or
     * the row error marks and checkOnTimings would judge stale data.
     */
    private void notifyTimingsChanged() {
        onTimings.clear();
        for(int i = 0 ; i<timings.size(); i++){
            if(timings.get(i).isOn()){
                HashMap<String, Integer> t = new HashMap<>();
                // The index lets initTiming match a row back to its entry here, since disabled
                // slots are skipped and indices in onTimings differ from those in timings.
                t.put(KEY_POSITION,i);
                t.put(KEY_START_TIME,timings.get(i).getStartTime());
                t.put(KEY_END_TIME,timings.get(i).getEndTime());
                onTimings.add(t);
            }
        }
    }

    private void initEvent() {
        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        // All callbacks get the row index in timings and change that TimingRecInfo directly; the
        // adapter only relays clicks.
        mAdapter.setOnTimePickClickListener(new OnTimePickClickListener() {
            @Override
            public void onStartTimeClick(int position) {
                //设置开始时间
                showTimePickerDialog(position,LOCATION_START);
            }

            @Override
            public void onEndTimeClick(int position) {
                //设置终止时间
                showTimePickerDialog(position,LOCATION_END);
            }

            @Override
            public void onSwitchClick(int position) {
                //开启或关闭
                TimingRecInfo info = timings.get(position);
                // Flips the slot between enabled and disabled; a switched-on slot still needs a
                // mode other than MODE_OFF to show as active in getView.
                info.setOn(!info.isOn());
                //设置默认录制模式
                if (info.getRecordMode() == TimingRecInfo.MODE_OFF) {
                    info.setRecordMode(TimingRecInfo.MODE_ALWAYS);
                }
                System.out.println(TAG + ">>>>onSwitchClick isOn " + info.isOn() + ">>>position="+position);
                // The set of enabled slots changed, so the derived list and the neighbour checks
                // must be rebuilt.
                notifyTimingsChanged();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAlwaysClick(int position) {
                //常录
                int mode = timings.get(position).getRecordMode();
                // Choosing always-record replaces any voice or motion mode, which clears both of
                // those boxes on redraw.
                if (mode != TimingRecInfo.MODE_ALWAYS) {
                    timings.get(position).setRecordMode(TimingRecInfo.MODE_ALWAYS);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onVoiceClick(int position) {
                //声控
                TimingRecInfo info = timings.get(position);
                int mode = info.getRecordMode();
                // Toggles the voice part of the mode: ALWAYS becomes VOICE, MOTION becomes
                // VOICE_AND_MOTION, VOICE_AND_MOTION drops back to MOTION, and VOICE stays as it
                // is, so the last detection mode cannot be unticked here. Any other value becomes
                // VOICE.
                switch (mode) {
                    case TimingRecInfo.MODE_ALWAYS:
                        info.setRecordMode(TimingRecInfo.MODE_VOICE);
                        break;
                    case TimingRecInfo.MODE_MOTION:
                        info.setRecordMode(TimingRecInfo.MODE_VOICE_AND_MOTION);
                        break;
                    case TimingRecInfo.MODE_VOICE:
                        break;
                    case TimingRecInfo.MODE_VOICE_AND_MOTION:
                        info.setRecordMode(TimingRecInfo.MODE_MOTION);
                        break;
                    default:
                        info.setRecordMode(TimingRecInfo.MODE_VOICE);
                        break;
                }
                // The mode does not affect onTimings, so only the rows are redrawn.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onMotionClick(int position) {
                //移动侦测
                TimingRecInfo info = timings.get(position);
                int mode = info.getRecordMode();
                // Mirror of onVoiceClick for the motion part: ALWAYS becomes MOTION, VOICE becomes
                // VOICE_AND_MOTION, VOICE_AND_MOTION drops back to VOICE, and MOTION is left
                // alone.
                switch (mode) {
                    case TimingRecInfo.MODE_ALWAYS:
                        info.setRecordMode(TimingRecInfo.MODE_MOTION);
                        break;
                    case TimingRecInfo.MODE_MOTION:
                        break;
                    case TimingRecInfo.MODE_VOICE:
                        info.setRecordMode(TimingRecInfo.MODE_VOICE_AND_MOTION);
                        break;
                    case TimingRecInfo.MODE_VOICE_AND_MOTION:
                        info.setRecordMode(TimingRecInfo.MODE_VOICE);
                        break;
                    default:
                        info.setRecordMode(TimingRecInfo.MODE_MOTION);
                        break;
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens a 24-hour picker for one slot; location selects whether the chosen time becomes the
     * start or the end.
     */
    private void showTimePickerDialog(final int position, final int location) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogStyle);
        final AlertDialog dialog = builder.create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_time_picker, null);
        final TimePicker timePicker = view.findViewById(R.id.time_picker);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        timePicker.setIs24HourView(true);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Times are stored as minutes since midnight, e.g. 13:05 gives 13*60+5 = 785.
                int time = timePicker.getCurrentHour()*60+timePicker.getCurrentMinute();
                if(location == LOCATION_START) {
                    timings.get(position).setStartTime(time);
                } else if(location == LOCATION_END) {
                    timings.get(position).setEndTime(time);
                }
                // A new start or end can create or remove overlaps, so the derived list is rebuilt
                // before the redraw.
                notifyTimingsChanged();
                mAdapter.notifyDataSetChanged();
                dialog.cancel();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // The custom layout is set after show(), because AlertDialog installs its own content when
        // it is first shown, which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(view);
    }



    @Override
    public void onClick(View view) {
        // Confirm and the hidden title confirm both save; cancel and back leave without saving,
        // which drops the in-memory edits.
        switch (view.getId()){
            case R.id.btn_confirm:
            case R.id.tv_confirm:
                handlerData();
                break;
            case R.id.btn_cancel:
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Validates only the enabled slots; on failure a toast is shown and the activity stays open so
     * the user can correct them.
     */
    private void handlerData() {
        if (checkOnTimings()!= 0) {
            showToast(getString(R.string.tv_timing_set_incorrect));
        } else {
            //将定时设置发送到设备
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setTimings();
                    // The whole list is sent, disabled slots included, each now marked MODE_OFF by
                    // setTimings.
                    int i = deviceInfo.getClient().setRecTiming(timings);
                    // The error goes through mHandler because a toast must be shown from the main
                    // thread.
                    if(i<0) mHandler.sendEmptyMessage(WHAT_SEND_DATA_ERROR);
                }
            }).start();
            finish();
        }
    }

    /**
     * Gives every disabled slot MODE_OFF so its on flag and mode agree before sending; enabled
     * slots keep their chosen mode.
     */
    private void setTimings() {
        for(int i = 0 ; i <timings.size() ;i++) {
            if (!timings.get(i).isOn()){
                timings.get(i).setRecordMode(TimingRecInfo.MODE_OFF);
            }
        }
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so
     * handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_SEND_DATA_ERROR:
                    showToast(getString(R.string.tv_modify_failed));
                    break;
            }
        }
    };
    /**
     * 校验开启的时间段是否有效
     * @return 0：无异常 ；-1：有异常，时间段设定不正确
     */
    private int checkOnTimings() {
        //验证是否有时间段和时间段前/后的时间段有冲突
        for(int i = 0; i<onTimings.size(); i++){
            HashMap<String,Integer> ob = onTimings.get(i);
            // Rejects empty or reversed slots, including ones that cross midnight, e.g. 22:00 to
            // 02:00 is 1320 >= 120.
            if(ob.get(KEY_START_TIME)>=ob.get(KEY_END_TIME)){
                return -1;
            }

            // Compares with the next enabled slot in list order, so enabled slots must be in
            // ascending time order. Touching slots fail too: an end of 600 (10:00) against a next
            // start of 600 returns -1.
            if(i<onTimings.size()-1 && ob.get(KEY_END_TIME) >= onTimings.get(i+1).get(KEY_START_TIME)){
                return -1;
            }

            if(i>0 && ob.get(KEY_START_TIME) <= onTimings.get(i-1).get(KEY_END_TIME)){
                return -1;
            }
        }
        return 0;
    }

    /**
     * Shows one row for every slot in timings, enabled or not; clicks are passed to the listener
     * with the row index.
     */
    private class TimePickerAdapter extends BaseAdapter {
        private OnTimePickClickListener listener;
        @Override
        public int getCount() {
            return timings.size();
        }

        @Override
        public Object getItem(int i) {
            return timings.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            //缓存模式
            ViewHolder viewHolder = new ViewHolder();
            if (view == null) {
                view = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_recording_setting_time_picker, null);
                viewHolder.btnTimeStart = view.findViewById(R.id.btn_time_start);
                viewHolder.btnTimeEnd = view.findViewById(R.id.btn_time_end);
                viewHolder.cbSwitch = view.findViewById(R.id.cb_rec_switch);
                viewHolder.rbAlways = view.findViewById(R.id.rb_always_rec);
                viewHolder.cbVoice = view.findViewById(R.id.cb_voice);
                viewHolder.cbMotion = view.findViewById(R.id.cb_motion);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            int mode = timings.get(i).getRecordMode();

            // A row counts as active only when it is switched on and has a real mode; inactive
            // rows get -1 times, which initTiming does not display.
            if (mode != TimingRecInfo.MODE_OFF  && timings.get(i).isOn()) {
                int startTime = timings.get(i).getStartTime();
                int endTime = timings.get(i).getEndTime();
                initTiming(viewHolder, true, startTime, endTime,mode,i);
            } else {
                initTiming(viewHolder, false, -1, -1,mode,i);
            }

            // Listeners are set on every bind because a recycled view may now show a different
            // index i.
            viewHolder.btnTimeStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onStartTimeClick(i);
                    }
                }
            });
            viewHolder.btnTimeEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onEndTimeClick(i);
                    }
                }
            });
            viewHolder.cbSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onSwitchClick(i);
                    }
                }
            });
            viewHolder.rbAlways.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onAlwaysClick(i);
                    }
                }
            });
            viewHolder.cbVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onVoiceClick(i);
                    }
                }
            });
            viewHolder.cbMotion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener!=null){
                        listener.onMotionClick(i);
                    }
                }
            });
           return view;
        }

        /**
         *
         * @param viewHolder
         * @param b 时间段的开启状态
         * @param startTime
         * @param endTime
         * @param mode
         * @param position
         */
        private void initTiming(ViewHolder viewHolder, boolean b, int startTime, int endTime, int mode, int position) {
            // Inactive rows keep empty button text instead of formatting the -1 placeholders.
            String start = "";
            String end = "";
            if (b) {
                // Converts minutes back to HH:MM, e.g. 785 gives 785/60 = 13 and 785%60 = 5, shown
                // as "13:05".
                start = String.format("%02d:%02d", startTime / 60, startTime % 60);
                end = String.format("%02d:%02d", endTime / 60, endTime % 60);
                switch (mode) {
                   case TimingRecInfo.MODE_ALWAYS:
                       viewHolder.rbAlways.setChecked(true);
                       viewHolder.cbVoice.setChecked(false);
                       viewHolder.cbMotion.setChecked(false);
                       break;
                   case TimingRecInfo.MODE_MOTION:
                       viewHolder.rbAlways.setChecked(false);
                       viewHolder.cbVoice.setChecked(false);
                       viewHolder.cbMotion.setChecked(true);
                       break;
                   case TimingRecInfo.MODE_VOICE:
                       viewHolder.rbAlways.setChecked(false);
                       viewHolder.cbVoice.setChecked(true);
                       viewHolder.cbMotion.setChecked(false);
                        break;
                   case TimingRecInfo.MODE_VOICE_AND_MOTION:
                       viewHolder.rbAlways.setChecked(false);
                       viewHolder.cbVoice.setChecked(true);
                       viewHolder.cbMotion.setChecked(true);
                        break;
                }
                //设置时间段的背景
                if(startTime>=endTime){
                    viewHolder.btnTimeStart.setBackgroundResource(R.drawable.time_picker_error);
                    viewHolder.btnTimeEnd.setBackgroundResource(R.drawable.time_picker_error);
                } else {
                    viewHolder.btnTimeStart.setBackgroundResource(R.drawable.time_picker_normal);
                    viewHolder.btnTimeEnd.setBackgroundResource(R.drawable.time_picker_normal);
                    // Finds this row's entry among the enabled slots, then checks it only against
                    // its enabled neighbours; the end button turns red for a clash with the next
                    // slot and the start button for a clash with the previous one.
                    for(int i = 0 ; i <onTimings.size(); i++){
                        HashMap<String,Integer> ob = onTimings.get(i);
                        if(ob.get(KEY_POSITION) == position){
                            if(i<onTimings.size()-1 && ob.get(KEY_END_TIME) >= onTimings.get(i+1).get(KEY_START_TIME)){
                                viewHolder.btnTimeEnd.setBackgroundResource(R.drawable.time_picker_error);
                            }

                            if(i>0 && ob.get(KEY_START_TIME) <= onTimings.get(i-1).get(KEY_END_TIME)){
                                viewHolder.btnTimeStart.setBackgroundResource(R.drawable.time_picker_error);
                            }
                        }
                    }
                }
            } else {
                viewHolder.rbAlways.setChecked(false);
                viewHolder.cbVoice.setChecked(false);
                viewHolder.cbMotion.setChecked(false);
                viewHolder.btnTimeStart.setBackgroundResource(R.drawable.time_picker_normal);
                viewHolder.btnTimeEnd.setBackgroundResource(R.drawable.time_picker_normal);
            }
            System.out.println(TAG + " getView >>b="+b+">>p="+position);
            // The switch reflects the active state, and every other control is disabled while the
            // slot is inactive.
            viewHolder.cbSwitch.setChecked(b);
            viewHolder.btnTimeStart.setEnabled(b);
            viewHolder.btnTimeEnd.setEnabled(b);
            viewHolder.rbAlways.setEnabled(b);
            viewHolder.cbVoice.setEnabled(b);
            viewHolder.cbMotion.setEnabled(b);
            viewHolder.btnTimeStart.setText(start);
            viewHolder.btnTimeEnd.setText(end);
        }

        /**
         * Caches the row's controls so recycled views skip repeated findViewById calls.
         */
        private class ViewHolder{
            private Button btnTimeStart;
            private Button btnTimeEnd;
            private CheckBox cbSwitch;
            private RadioButton rbAlways;
            private CheckBox cbVoice;
            private CheckBox cbMotion;

        }
        /**
         * Until this is called, clicks on row controls are ignored by the null checks in getView.
         */
        private void setOnTimePickClickListener(OnTimePickClickListener listener){
            this.listener = listener;
        }
    }

    /**
     * Row actions sent from the adapter to the activity, each with the slot index in timings.
     */
    private interface OnTimePickClickListener{
        void onStartTimeClick(int position);
        void onEndTimeClick(int position);
        void onSwitchClick(int position);
        void onAlwaysClick(int position);
        void onVoiceClick(int position);
        void onMotionClick(int position);
    }

    /**
     * Cancels any toast still showing so a new message replaces it instead of queuing behind it.
     */
    private void showToast(String s) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        toast.show();
    }

}
