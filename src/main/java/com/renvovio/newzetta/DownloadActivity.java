/*
 * Lists the files a device client reports, lets the user check them, and then downloads or deletes
 * the checked files one at a time. Client callbacks may arrive on other threads, so each one is
 * packed into a Message for mHandler, which changes fileInfos, selectedList and the dialogs on the
 * main thread. Blocking client calls run on new Threads. A download goes requestDownload, then
 * reqStartDownload, then a start response carrying a channel, then startDownloadFile for the head
 * of selectedList, then a success message that starts the next head. A delete goes
 * showDeleteDialog, then requestDeleteFile for the head, then a delete response that removes the
 * head and requests the next one.
 */
package com.renvovio.newzetta;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also the click listener for the back, select-all, delete and download controls; onClick
 * dispatches them by view id.
 */
public class DownloadActivity extends Activity implements View.OnClickListener {

    /**
     * Used both as the Log tag and as the prefix of System.out lines.
     */
    private String TAG = "DownloadActivity >>>>";

    /**
     * 关键字,获取本地路径
     */
    public static final String ALBUM = "Album";

    /**
     * Message codes for mHandler; each value must be distinct because handleMessage switches on
     * them.
     */
    private static final int WHAT_GET_FILE_LIST = 0X00;
    private static final int WHAT_SELECTED_POSITION_CHANGE = 0X01;
    private static final int WHAT_DELETE_FILE_RESP = 0X02;
    private static final int WHAT_REQ_START_DOWN_RESP = 0X03;
    private static final int WHAT_REQ_STOP_DOWN_RESP = 0X04;
    private static final int WHAT_DOWNLOAD_FILE_RECEIVE = 0X05;
    private static final int WHAT_DOWNLOAD_FILE_SUCCESS = 0X06;
    private static final int WHAT_INIT_DATA_DELAY = 0x0A;
    private static final int WHAT_LOAD_MORE_DELAY = 0x0B;
    private static final int WHAT_DOWNLOAD_ERROR = 0x0C;

    private static final int WHAT_CURRENT_STOP_DOWNLOAD = 0X08;


    /**
     * Negative codes mark timeouts and failed requests; they share the same switch as the positive
     * codes.
     */
    private static final int WHAT_RESP_TIME_OUT = -0X01;
    private static final int WHAT_DOWNLOAD_TIMEOUT = -0X2717;

    private static final int WHAT_DELETE_FILE_ERROR = -0X02;
    private static final int WHAT_REQ_START_DOWN_ERROR = -0X03;
    private static final int WHAT_REQ_STOP_DOWN_ERROR = -0X04;

    private static final String KEY_FILE_INFO = "fileInfo";
    private Button btnBack, btnDelete, btnDownload;
    private TextView tvTitle, tvSelect;
    private CustomListView lvFile;
    private LinearLayout ltDownload;
    private FileListAdapter mAdapter;
    private DeviceInfo deviceInfo;
    /**
     * Index into App.devices taken from the intent; -1 means the extra was absent.
     */
    private int position;

    /**
     * Backs the adapter; the handler appends each received page and removes deleted entries, and
     * loadMore reads its last name to ask for the next page.
     */
    private List<FileInfo> fileInfos = new ArrayList<>();
    private int selectPosition = -1;
    /**
     * Local folder for this device's files; it ends with a separator so a file name can be
     * appended directly.
     */
    private String albumPath = "";

    private Button btnContinue;
    private Button btnCancelDownload;

    /**
     * True while no download session is open, so requestDownload asks the device to start one;
     * false once a channel is held, so startDownloadFile is called directly.
     */
    private boolean isCancel = true;

    /**
     * Channel returned in arg1 of a successful start response; reused for every file of the batch.
     */
    private int downloadChannel = -1;

    /**
     * Set on a download error so that pressing the cancel button only closes the dialog and does
     * not send a second stop request.
     */
    private boolean isDownloadErr = false;

    /**
     * 当前选中的列表
     */
    private List<FileInfo> selectedList = new ArrayList<>();

    /**
     * 接受文件列表Listener
     */
    private Client.OnGetFileListListener onGetFileListListener = new Client.OnGetFileListListener() {
        @Override
        public void onGetFileList(List<FileInfo> files) {
            // arg1 carries the page size so the handler can treat an empty page as the end of the
            // list.
            Message msg = new Message();
            msg.obj = files;
            msg.what = WHAT_GET_FILE_LIST;
            msg.arg1 = files.size();
            mHandler.sendMessage(msg);
        }
    };


    /**
     * 超时时间(毫秒)
     */
    private int timeoutMs = 30000;
    private TextView tvDlTip, tvDlSize, tvDlScale, tvDownloaded, tvTotal;
    private ProgressBar pbDownload;
    private AlertDialog downloadDialog;
    private TextView tvDeleteNum;
    private TextView tvSelectNum;
    private TextView tvDeleteScale;
    private ProgressBar pbDelete;
    /**
     * Files the device reported as deleted in the current run; reset by showDeleteDialog and shown
     * against the selected count.
     */
    private int delCount;
    private AlertDialog deleteDialog;
    private Button btnCancelDel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        // initView resolves deviceInfo; when the position extra is missing it calls finish() and
        // leaves deviceInfo null.
        initView();
        // no device selected: the activity is already finishing
        if (deviceInfo == null) {
            return;
        }
        // initEvent registers listeners on deviceInfo's client, so it must run after a device has
        // been resolved.
        initEvent();

        //Android 6.0 need to open permission to read
        if (Build.VERSION.SDK_INT > 22) {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            int requestCode = 200;
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the page listener that onPause removed, so pages keep flowing into
        // fileInfos only while the activity is in front.
        deviceInfo.getClient().setOnGetFileListListener(onGetFileListListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停时不接受结果
        deviceInfo.getClient().setOnGetFileListListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a resolved device has a client to stop and close.
        if (deviceInfo != null) {
            exitRDT();
        }
        //移除延时重试的消息
        mHandler.removeMessages(WHAT_INIT_DATA_DELAY);
        // Drops pending retries so initData or loadMore do not run after the activity is
        // destroyed.
        mHandler.removeMessages(WHAT_LOAD_MORE_DELAY);
    }

    private void exitRDT() {
        // The download/delete listener is cleared first so late responses are not posted to this
        // handler.
        deviceInfo.getClient().setOnDownloadDeleteFileRespListener(null);
        // The stop and close calls run on a worker thread because the client calls can block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deviceInfo.getClient().reqStopDownload();
                deviceInfo.getClient().closeRDT();
            }
        }).start();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // 获取控件
        tvTitle = findViewById(R.id.tv_title);
        tvSelect = findViewById(R.id.tv_confirm);
        btnBack = findViewById(R.id.btn_back);
        tvTitle.setText(R.string.tv_title_download);
        tvSelect.setText(R.string.tv_select_all);
        lvFile = findViewById(R.id.lv_file);
        ltDownload = findViewById(R.id.lt_download);
        btnDelete = findViewById(R.id.btn_delete);
        btnDownload = findViewById(R.id.btn_download);
        // 初始化适配器
        mAdapter = new FileListAdapter();
        // 绑定适配器
        lvFile.setAdapter(mAdapter);

        //获取Intent传递过来的Position
        position = getIntent().getIntExtra(MainActivity.EXTRA_DEVICE_POSITION, -1);
        // finish() only schedules the close, so onCreate tests deviceInfo afterwards to stop
        // early.
        if (position == -1) {
            System.out.println(TAG + "onCreate >>>>>get Device error");
            finish();
        } else {
            // Example path: external storage root, then the app name, then "Album", then the
            // device UID, each joined with the separator and ending in one.
            deviceInfo = App.devices.get(position);
            //获取文件存放的地址
            albumPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + getString(R.string.app_name)
                    + File.separator + ALBUM + File.separator
                    + deviceInfo.getUid()
                    + File.separator;
        }
    }

    /**
     * 第一次加载数据
     */
    private void initData() {
        // A refresh clears the list first, so the first page replaces the old contents rather than
        // being appended to them.
        fileInfos.clear();
        mAdapter.notifyDataSetChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty name asks for the first page; the files themselves arrive through
                // onGetFileListListener, not as this return value.
                int ret = deviceInfo.getClient().getFileList("");
                // On -20021 a retry is posted after 500 ms; WHAT_INIT_DATA_DELAY calls initData
                // again, which clears the list again before asking.
                if (ret == -20021)//稍后再试
                {
                    mHandler.sendEmptyMessageDelayed(WHAT_INIT_DATA_DELAY, 500);
                }
                System.out.println(TAG + "initData() getFileList RESULT=" + ret);
            }
        }).start();
    }

    /**
     * 设置点击事件
     */
    private void initEvent() {
        btnBack.setOnClickListener(this);
        tvSelect.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnDownload.setOnClickListener(this);

        //设置获取文件列表回调
        deviceInfo.getClient().setOnGetFileListListener(onGetFileListListener);

        // 下拉刷新
        lvFile.setOnRefreshListener(new CustomListView.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            //加载数据
                                            System.out.println(TAG + "onRefresh>>>");
                                            initData();
                                        }

                                        @Override
                                        public void onRefreshTimeout() {
                                            // Removes a pending retry so a refresh that timed out
                                            // stops asking the device.
                                            mHandler.removeMessages(WHAT_INIT_DATA_DELAY);
                                        }
                                    }
                , timeoutMs);

        // 上拉加载
        lvFile.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
                                         @Override
                                         public void onLoadMore() {
                                             //加载更多
                                             System.out.println(TAG + "onLoadMore>>");
                                             loadMore();
                                         }

                                         @Override
                                         public void onLoadMoreTimeout() {
                                             // Same for load-more: a timed-out load drops its
                                             // pending 1000 ms retry.
                                             mHandler.removeMessages(WHAT_LOAD_MORE_DELAY);
                                         }
                                     }
                , timeoutMs);

        //设置点击事件
        mAdapter.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Only toggles the model flag; selectedList is rebuilt from these flags by
                // checkDownloadList when delete or download is pressed.
                if (fileInfos.get(position).isChecked()) {
                    fileInfos.get(position).setChecked(false);
                } else {
                    fileInfos.get(position).setChecked(true);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(int position) {
                //点击
                openFile(position);
            }
        });

        // 设置删除，下载监听
        deviceInfo.getClient().setOnDownloadDeleteFileRespListener(new Client.OnDownloadDeleteFileRespListener() {
            // Each callback below packs its result into a Message so the handler reacts on the
            // main thread.
            @Override
            public void onDeleteFileResp(int result) {
                Message msg = new Message();
                msg.arg1 = result;
                msg.what = WHAT_DELETE_FILE_RESP;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onDownloadRec(long receive, long total) {
                Message msg = new Message();
                // arg1 and arg2 are ints, so the long sizes are narrowed; the shown progress is
                // only exact for sizes that fit in an int.
                msg.arg1 = (int) receive;
                msg.arg2 = (int) total;
                msg.what = WHAT_DOWNLOAD_FILE_RECEIVE;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStartDownResp(int result) {
                Log.d(TAG, "onStartDownResp: result=" + result);
                Message msg = new Message();
                msg.arg1 = result;
                msg.what = WHAT_REQ_START_DOWN_RESP;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onStopDownResp(int result) {
                Log.d(TAG, "onStopDownResp: result=" + result);
                Message msg = new Message();
                msg.arg1 = result;
                msg.what = WHAT_REQ_STOP_DOWN_RESP;
                mHandler.sendMessage(msg);
            }

            // Posts WHAT_CURRENT_STOP_DOWNLOAD; the handler completes a cancel only when the stop
            // response has already set deviceStop.
            @Override
            public void onRequestRDTCancel(int result) {
                Log.d(TAG, "onRequestRDTCancel: result=" + result);
                Message msg = new Message();
                msg.what = WHAT_CURRENT_STOP_DOWNLOAD;
                msg.arg1 = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onDownloadError() {
                System.out.println(TAG + "onDownloadError");
                mHandler.sendEmptyMessage(WHAT_DOWNLOAD_ERROR);
            }
        });

    }

    /**
     * A file with no local path is handled like a checkbox tap; a file whose path getView has set
     * is opened in a viewer.
     */
    private void openFile(int i) {

        if (fileInfos.size() > i && fileInfos.get(i).getPath() == null) {
            if (fileInfos.get(i).isChecked()) {
                fileInfos.get(i).setChecked(false);
            } else {
                fileInfos.get(i).setChecked(true);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (fileInfos.get(i).getFileType() == 0) {
                // FileProvider builds a content URI under the package name plus ".provider", which
                // must match a provider declared for the app; the read grant lets the viewer open
                // it.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider",
                        new File(fileInfos.get(i).getPath()));
                intent.setDataAndType(uri, "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (fileInfos.get(i).getFileType() == 1) {
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider",
                        new File(fileInfos.get(i).getPath()));
                intent.setDataAndType(uri, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivity(intent);
        }
    }

    /**
     * 加载更多
     */
    private void loadMore() {
        //开启线程，不能占用handler的消息队列
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With an empty list lastName stays empty, which is the same request initData
                // makes for the first page.
                String lastName = "";
                if (fileInfos.size() > 0) {
                    lastName = fileInfos.get(fileInfos.size() - 1).getFileName();
                }
                // This reads fileInfos from the worker thread; on -20021 a retry is posted after
                // 1000 ms through WHAT_LOAD_MORE_DELAY.
                int ret = deviceInfo.getClient().getFileList(lastName);
                if (ret == -20021)//稍后再试
                {
                    mHandler.sendEmptyMessageDelayed(WHAT_LOAD_MORE_DELAY, 1000);
                }
                System.out.println(TAG + "loadMore() getFileList RESULT=" + ret);
            }
        }).start();
    }

    /**
     * Files finished in the current batch; 0 tells startDownloadFile to open the progress dialog.
     */
    private int downloadedCount = 0;
    /**
     * currentStop and deviceStop must both be true before the cancel counts as done: deviceStop
     * comes from the stop response, currentStop from the cancel callback arriving after it.
     */
    private boolean currentStop = false;
    private boolean deviceStop = false;

    /**
     * 业务数据处理
     */
    private Handler mHandler = new Handler() {

        // The handler is built on the thread constructing the activity, the main thread, so every
        // case below may touch views and the shared lists.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Example: a page of 20 files is appended, the adapter refreshed and isLoadAll
                // cleared; an empty page adds nothing and sets isLoadAll, which tells the list
                // view no more can be loaded.
                case WHAT_GET_FILE_LIST:
                    List<FileInfo> files = (List<FileInfo>) msg.obj;
                    System.out.println(TAG + "WHAT_GET_FILE_LIST>>" + (files != null));
                    if (files != null) {
                        fileInfos.addAll(files);
                    }
                    if (msg.arg1 == 0) {
                        isLoadAll = true;
                    } else {
                        isLoadAll = false;
                        System.out.println(TAG + " WHAT_GET_FILE_LIST");
                        mAdapter.notifyDataSetChanged();
                    }
                    lvFile.notifyRefreshComplete();
                    lvFile.notifyLoadMore(isLoadAll);
                    break;
                case WHAT_INIT_DATA_DELAY:
                    initData();
                    break;
                case WHAT_LOAD_MORE_DELAY:
                    loadMore();
                    break;
                case WHAT_SELECTED_POSITION_CHANGE:
                    if (mAdapter != null) {
                        System.out.println(TAG + " WHAT_SELECTED_POSITION_CHANGE");
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                // The head of selectedList is the file just requested; it is unchecked either way,
                // but only a result of 0 or more removes the first fileInfos entry with the same
                // name and counts it.
                case WHAT_DELETE_FILE_RESP:
                    int arg1 = msg.arg1;
                    selectedList.get(0).setChecked(false);
                    if (arg1 >= 0) {    // < 0: the camera did not delete it
                        for (int i = 0; i < fileInfos.size(); i++) {
                            if (fileInfos.get(i).getFileName().equals(selectedList.get(0).getFileName())) {
                                fileInfos.remove(i);
                                break;
                            }
                        }
                        delCount++;
                    }
                    mAdapter.notifyDataSetChanged();
                    // Example: with 3 selected and the second failing, delCount goes 1, 1, 2 while
                    // the list shrinks 2, 1, 0; at 0 the button reads complete, otherwise the next
                    // head is requested unless the user cancelled.
                    selectedList.remove(0);
                    displayDeleteResult(delCount);
                    if (selectedList.size() == 0) {
                        isDelDone = true;
                        btnCancelDel.setText(R.string.tv_complete);
                    } else {
                        if (!isDelDone)
                            requestDeleteFile();
                    }
                    break;
                // Closes the wait dialog and drops any pending 1000 ms start-response retry so the
                // download does not start after the user was told it timed out.
                case WHAT_RESP_TIME_OUT:
                    //timeout
                    if (waitDialog != null) waitDialog.cancel();
                    mHandler.removeMessages(WHAT_REQ_START_DOWN_RESP);
                    showToast(getString(R.string.tv_tip_get_timeout));
                    break;
                // A non-negative arg1 is the channel; while the client's isDownloadOver is false
                // the same message is reposted every second until it turns true or the timeout
                // removes it.
                case WHAT_REQ_START_DOWN_RESP:
                    if (msg.arg1 >= 0) {
                        deviceStop = false;
                        System.out.println(TAG + "deviceInfo.getClient().isDownloadOver " + deviceInfo.getClient().isDownloadOver);
                        if (deviceInfo.getClient().isDownloadOver) {
                            cancelTimeout();
                            isCancel = false;
                            downloadChannel = msg.arg1;
                            // Only at this point does the timeout stop and the session count as
                            // open, with the first file started on the new channel.
                            startDownloadFile(downloadChannel);
                        } else {
                            Message retryMsg = new Message();
                            retryMsg.arg1 = msg.arg1;
                            retryMsg.what = WHAT_REQ_START_DOWN_RESP;
                            mHandler.sendMessageDelayed(retryMsg, 1000);
                        }
                    } else {
                        cancelTimeout();
                        showToast(getString(R.string.tv_tip_req_start_down_failed));
                    }
                    break;
                // Marks the session closed and records the device stop so a later cancel callback
                // can complete the cancel.
                case WHAT_REQ_STOP_DOWN_RESP:
                    isCancel = true;
                    deviceStop = true;
                    break;
                case WHAT_DELETE_FILE_ERROR:
                    cancelTimeout();
                    showToast(getString(R.string.tv_tip_req_delete_err));
                    break;
                case WHAT_REQ_START_DOWN_ERROR:
                    cancelTimeout();
                    showToast(getString(R.string.tv_tip_start_down_error));
                    break;
                case WHAT_REQ_STOP_DOWN_ERROR:
                    cancelTimeout();
                    isCancel = true;
                    showToast(getString(R.string.tv_req_stop_down_error));
                    break;
                // Data arriving again hides the continue button that displayDownloadError showed.
                case WHAT_DOWNLOAD_FILE_RECEIVE:
                    long recSize = msg.arg1;
                    long totalSize = msg.arg2;
                    if (btnContinue != null) {
                        if (btnContinue.getVisibility() == View.VISIBLE)
                            btnContinue.setVisibility(View.GONE);
                    }
                    displayDownloadProgress(recSize, totalSize);
                    break;
                // The head has been downloaded; it is unchecked and removed, and the next head is
                // started on the same channel. Example: with 3 selected the count shows 1, 2, 3,
                // then displayDownloadSuccessRet resets it to 0.
                case WHAT_DOWNLOAD_FILE_SUCCESS:
                    selectPosition = -1;
                    cancelTimeout();
                    selectedList.get(0).setChecked(false);
                    mAdapter.notifyDataSetChanged();
                    selectedList.remove(0);
                    downloadedCount++;
                    tvDownloaded.setText("" + downloadedCount);
                    if (selectedList.size() > 0) {
                        startDownloadFile(downloadChannel);
                    } else {
                        displayDownloadSuccessRet();
                        System.out.println(TAG + " WHAT_DOWNLOAD_FILE_SUCCESS");
                    }
                    break;
                // Posted by startDownloadFile when downloadFile returns a negative value and the
                // device had not stopped the download.
                case WHAT_DOWNLOAD_TIMEOUT:
                    Log.d(TAG, "handleMessage: WHAT_DOWNLOAD_TIMEOUT");
                    displayDownloadTimeout();
                    break;
                // The session is marked closed, so the continue button will ask for a new one; the
                // stop request here shows no wait dialog.
                case WHAT_DOWNLOAD_ERROR:
                    isCancel = true;
                    isDownloadErr = true;
                    reqStopDownload(false);
                    displayDownloadError();
                    break;
                case WHAT_CURRENT_STOP_DOWNLOAD:
                    Log.d(TAG, "handleMessage: deviceStop=" + deviceStop);
                    isCancel = true;
                    if (deviceStop) {
                        currentStop = true;
                        checkCancelDownloadResult();
                    }
                    break;
            }
        }
    };

    /**
     * Called whenever a waiting phase ends: removes the pending timeout, resets both stop flags
     * and closes the wait dialog.
     */
    private void cancelTimeout() {
        mHandler.removeMessages(WHAT_RESP_TIME_OUT);
        deviceStop = false;
        currentStop = false;
        if (waitDialog != null) waitDialog.cancel();
    }

    /**
     * 下载已经被停止
     */
    private void checkCancelDownloadResult() {
        // Because cancelTimeout resets both flags, a later cancel has to set them again before
        // this toast can show.
        if (currentStop && deviceStop) {
            cancelTimeout();
            showToast(getString(R.string.tv_tip_cancel_download_success));
        }
    }

    /**
     * Sets the button label to tv_cancel, so pressing it sends a stop request with a wait dialog.
     */
    private void displayDownloadTimeout() {
        if (tvDlTip != null)
            tvDlTip.setText(R.string.tv_tip_down_timeout);
        if (btnCancelDownload != null) {
            btnCancelDownload.setText(R.string.tv_cancel);
        }
        showToast(getString(R.string.tv_tip_down_timeout));
    }

    /**
     * The label is tv_cancel here too, but isDownloadErr is already true, so pressing it only
     * closes the dialog; the continue button calls requestDownload, which opens a new session
     * because isCancel is true.
     */
    private void displayDownloadError() {
        if (tvDlTip != null)
            tvDlTip.setText(R.string.tv_tip_down_timeout);
        if (btnCancelDownload != null) {
            btnCancelDownload.setText(R.string.tv_cancel);
        }
        if (btnContinue != null) {
            btnContinue.setVisibility(View.VISIBLE);
        }
        showToast(getString(R.string.tv_tip_down_timeout));
    }

    /**
     * Resets the count so the next batch opens a fresh dialog; the tv_complete label makes the
     * button only close the dialog.
     */
    private void displayDownloadSuccessRet() {
        downloadedCount = 0;
        if (tvDlTip != null)
            tvDlTip.setText(R.string.tv_tip_download_completed);
        if (btnCancelDownload != null) {
            btnCancelDownload.setText(R.string.tv_complete);
        }
        showToast(getString(R.string.tv_tip_download_completed));
    }

    /**
     * The progress bar's maximum is the selected count set in showDeleteDialog, so the bar fills
     * as files are deleted.
     */
    private void displayDeleteResult(int delCount) {
        tvDeleteNum.setText("" + delCount);
        pbDelete.setProgress(delCount);
    }

    private synchronized void displayDownloadProgress(long recSize, long totalSize) {
        if (tvDlTip != null)
            tvDlTip.setText(R.string.tv_tip_downloading);
        // Float division, e.g. 512000 of 2048000 gives 25; with total 0 the result is NaN, cast to
        // 0, or Infinity, cast to Integer.MAX_VALUE.
        int scale = (int) ((float) recSize / totalSize * 100);
        if (tvDlScale != null)
            tvDlScale.setText(scale + "%");
        if (pbDownload != null)
            pbDownload.setProgress(scale);
        if (tvDlSize != null) {
            // Shows both sizes with units, such as received over total.
            String size = Formatter.formatFileSize(getBaseContext(), recSize) + "/" + Formatter.formatFileSize(getBaseContext(), totalSize);
            tvDlSize.setText(size);
        }
    }

    private Toast toast;
    private AlertDialog waitDialog;
    /**
     * isLoadAll is set once an empty page arrives; isDelDone stops the delete loop and the
     * handler's next delete request.
     */
    private boolean isLoadAll;
    private boolean isDelDone;

    private void startDownloadFile(final int downloadChannel) {

        // Works only on the head of selectedList, which the handler removes after each success.
        if (selectedList.size() == 0) {
            showToast(getString(R.string.tv_tip_select_file));
        } else {
            if (downloadedCount == 0) {
                showDownloadDialog();
            }
            // After a user cancel the client is flagged as cancelled, and closeRDT2 runs before
            // the next file is requested.
            if (deviceInfo.getClient().isCancelDown()) {
                deviceInfo.getClient().closeRDT2();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A result of 0 posts success; a negative result posts a timeout unless
                        // the device stopped the download; a positive result or an IOException
                        // posts nothing, so the dialog stays as it is.
                        int i = deviceInfo.getClient().downloadFile(selectedList.get(0).getFileName(), DownloadActivity.this, downloadChannel);
                        if (i == 0)
                            mHandler.sendEmptyMessage(WHAT_DOWNLOAD_FILE_SUCCESS);
                        else if (i < 0 && !deviceStop) {
                            mHandler.sendEmptyMessage(WHAT_DOWNLOAD_TIMEOUT);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void showDownloadDialog() {
        // An open dialog is reused; otherwise a new one is built and the dialog view fields are
        // rebound to its views.
        if (downloadDialog == null || !downloadDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            downloadDialog = builder.create();
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_download_file, null);
            tvDlTip = v.findViewById(R.id.tv_download_tip);
            tvDlSize = v.findViewById(R.id.tv_download_size);
            tvDlScale = v.findViewById(R.id.tv_download_scale);
            tvDownloaded = v.findViewById(R.id.tv_downloaded);
            tvTotal = v.findViewById(R.id.tv_total);
            pbDownload = v.findViewById(R.id.pb_download);
            btnCancelDownload = v.findViewById(R.id.btn_cancel);
            btnContinue = v.findViewById(R.id.btn_continue);
            btnContinue.setVisibility(View.GONE);
            //设置dialog值
            tvDownloaded.setText("" + downloadedCount);
            tvTotal.setText("" + selectedList.size());
            // A new dialog starts with no error, so its cancel button can send a stop again.
            isDownloadErr = false;
            btnCancelDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadedCount = 0;
                    // Only the tv_cancel label without an error sends a stop; the tv_complete
                    // label just closes the dialog.
                    if (btnCancelDownload.getText().equals(getString(R.string.tv_cancel)) && !isDownloadErr)
                        reqStopDownload(true);
                    downloadDialog.cancel();
                }
            });
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //再次请求下载
                    requestDownload();
                }
            });
            downloadDialog.setCanceledOnTouchOutside(false);
            downloadDialog.show();
            // Set after show(), because the AlertDialog installs its own content when first shown
            // and would replace a layout set earlier.
            downloadDialog.setContentView(v);
        }
    }

    private void showDeleteDialog() {
        //清零
        isDelDone = false;
        delCount = 0;
        //删除对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
        deleteDialog = builder.create();
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_delete_file, null);
        tvDeleteNum = v.findViewById(R.id.tv_delete_num);
        tvSelectNum = v.findViewById(R.id.tv_select_num);
        tvDeleteScale = v.findViewById(R.id.tv_delete_scale);
        pbDelete = v.findViewById(R.id.pb_delete);
        btnCancelDel = v.findViewById(R.id.btn_cancel);
        tvDeleteNum.setText("" + delCount);
        tvSelectNum.setText("" + selectedList.size());
        // Progress is counted in files, so its maximum is the number selected.
        pbDelete.setMax(selectedList.size());
        btnCancelDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isDelDone stops the worker's retry loop and the handler's request for
                // the next file.
                isDelDone = true;
                deleteDialog.cancel();
            }
        });
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.show();
        deleteDialog.setContentView(v);
    }

    /**
     * 显示TOAST提示信息
     */
    private void showToast(String msg) {
        // The previous toast is cancelled so rapid messages replace each other instead of queuing.
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 显示等待对话框
     */
    private void showWaitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StyleMoreDialogStyle);
        // waitDialog holds only the latest dialog; cancelTimeout and the timeout case close that
        // one.
        waitDialog = builder.create();
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_setting_waiting, null);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.show();
        waitDialog.setContentView(v);
    }

    /**
     * Keeps checkbox taps, which toggle selection, apart from row taps, which open the file or
     * toggle it when it has no local path.
     */
    private interface OnItemSelectedListener {
        //勾选
        public void onItemSelected(int position);

        //点击item
        public void onItemClick(int position);
    }

    /**
     * FileListAdapter
     */
    private class FileListAdapter extends BaseAdapter {
        private OnItemSelectedListener listener;

        @Override
        public int getCount() {
            return fileInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return fileInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            // A new holder is built on every call but is replaced by the tagged one when a view is
            // recycled.
            ViewHolder vh = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext())
                        .inflate(R.layout.item_download_activity_file_list, null);
                vh.tvFileName = convertView.findViewById(R.id.tv_file_name);
                vh.tvFileSize = convertView.findViewById(R.id.tv_file_size);
                vh.cbSelected = convertView.findViewById(R.id.cb_selected);
                vh.ivThumbnail = convertView.findViewById(R.id.iv_down_thl);
                vh.ltItem = convertView.findViewById(R.id.lt_item);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            //加载缩略图
            String path = albumPath + fileInfos.get(i).getFileName().trim();
            // When the file already exists locally its path is stored on the FileInfo; openFile
            // relies on this path to choose between opening and toggling.
            File file = new File(path);
            if (file.exists()) {
                fileInfos.get(i).setPath(path);
                ImageLoader.getInstance(3, ImageLoader.Type.FIFO)
                        .loadImage(fileInfos.get(i).getPath(), vh.ivThumbnail);
            } else {
                vh.ivThumbnail.setBackgroundResource(R.mipmap.ic_photo_default);
            }

            // 当item中的控件需要单独处理事件的时候 setOnItemClickListener不会被触发
            //空间勾选事件
            vh.cbSelected.setOnClickListener(new View.OnClickListener() {
                // Listeners are set again on every bind so a recycled view reports its current
                // position.
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(i);
                    }
                }
            });
            //item空间点击事件
            vh.ltItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(i);
                    }
                }
            });

            // Recycled rows keep the old checkbox state, so it is set from the model every time.
            if (fileInfos.get(i).isChecked()) {
                vh.cbSelected.setChecked(true);
            } else {
                vh.cbSelected.setChecked(false);
            }
            vh.tvFileName.setText(fileInfos.get(i).getFileName());
            long size = fileInfos.get(i).getFileSize();
            vh.tvFileSize.setText(Formatter.formatFileSize(getBaseContext(), size));
            return convertView;
        }

        private class ViewHolder {
            private TextView tvFileName, tvFileSize;
            private CheckBox cbSelected;
            private ImageView ivThumbnail;
            private LinearLayout ltItem;
        }

        /**
         * 渐变背景色
         */
        private void setBackground(final ImageView view, final Drawable newDrawable) {
            // 以透明色的drawable作为起始背景
            Drawable currentDrawable = new ColorDrawable(
                    ContextCompat.getColor(getBaseContext(), android.R.color.transparent));
            // Cross-fades from transparent to the new drawable over 500 ms.
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{currentDrawable, newDrawable});
            view.setBackground(td);
            td.startTransition(500);
        }

        public void setOnItemSelectedListener(OnItemSelectedListener l) {
            this.listener = l;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_download:
                // checkDownloadList rebuilds selectedList from the checked flags and resets the
                // batch count.
                if (!checkDownloadList()) {
                    showToast(getString(R.string.tv_tip_select_file));
                } else {
                    requestDownload();
                }
                break;
            case R.id.btn_delete:
                if (!checkDownloadList()) {
                    showToast(getString(R.string.tv_tip_select_file));
                } else {
                    // The dialog is created first because the delete responses update its views.
                    showDeleteDialog();
                    requestDeleteFile();
                }
                break;
            case R.id.tv_confirm:
                // The label decides the action and then flips between tv_select_all and tv_cancel.
                if (tvSelect.getText().equals(getString(R.string.tv_select_all))) {
                    for (int i = 0; i < fileInfos.size(); i++)
                        fileInfos.get(i).setChecked(true);
                    mAdapter.notifyDataSetChanged();
                    tvSelect.setText(R.string.tv_cancel);
                } else {
                    for (int i = 0; i < fileInfos.size(); i++)
                        fileInfos.get(i).setChecked(false);
                    mAdapter.notifyDataSetChanged();
                    tvSelect.setText(R.string.tv_select_all);
                }
                break;
        }
    }

    /**
     * 收集已勾选的文件，有勾选时返回true
     */
    private boolean checkDownloadList() {
        // Cleared first so files unchecked since the last press drop out of the batch.
        selectedList.clear();
        for (int i = 0; i < fileInfos.size(); i++) {
            if (fileInfos.get(i).isChecked()) {
                selectedList.add(fileInfos.get(i));
            }
        }
        // A count of 0 makes startDownloadFile show a new progress dialog.
        downloadedCount = 0;

        return selectedList.size() > 0;
    }

    /**
     * 批量删除
     */
    private void requestDeleteFile() {
        // Only the head is sent here; the handler requests the next one after each delete
        // response.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (selectedList.size() == 0) return;
                int r = -20021;
                // Example: -20021 waits 1 s and tries again until the user cancels; 0 ends the
                // loop and waits for onDeleteFileResp; any other value posts
                // WHAT_DELETE_FILE_ERROR.
                while (!isDelDone && r == -20021) {
                    r = deviceInfo.getClient().deleteFile(selectedList.get(0).getFileName());
                    if (r == 0) break;
                    if (r == -20021) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mHandler.sendEmptyMessage(WHAT_DELETE_FILE_ERROR);
                        break;
                    }
                }

            }
        }).start();
    }

    private void requestDownload() {
        // Without an open session a wait dialog and timeout start, and the channel arrives later
        // through onStartDownResp; with one, the head downloads at once on the held channel.
        if (isCancel) {
            initTimeout();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int i = deviceInfo.getClient().reqStartDownload();
                    // Negative results post an error, except -2.
                    if (i < 0 && i != -2) {
                        mHandler.sendEmptyMessage(WHAT_REQ_START_DOWN_ERROR);
                    }
                }
            }).start();
        } else {
            startDownloadFile(downloadChannel);
        }
    }

    private void initTimeout() {
        //初始化超时，并弹出对话框
        showWaitDialog();
        // Fires after timeoutMs, 30000 ms, unless cancelTimeout removes it first.
        mHandler.sendEmptyMessageDelayed(WHAT_RESP_TIME_OUT, timeoutMs);
    }

    private void reqStopDownload(boolean isShowTimeOut) {
        // A user cancel shows the wait dialog and flags the client as cancelled; the error path
        // skips both.
        if (isShowTimeOut) {
            initTimeout();
            deviceInfo.getClient().setCancelDown(true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the request so only the coming stop response sets it again.
                deviceStop = false;
                int r = deviceInfo.getClient().reqStopDownload();
                if (r < 0)
                    mHandler.sendEmptyMessage(WHAT_REQ_STOP_DOWN_ERROR);
            }
        }).start();
    }

    /**
     * Fills a thumbnail from the cached bitmap on the FileInfo, or else builds one from the local
     * file by type and caches it.
     */
    private class LoadImgThread implements Runnable {
        private ImageView ivThl;
        private int position;

        public LoadImgThread(ImageView ivThl, int position) {
            this.ivThl = ivThl;
            this.position = position;
        }

        @Override
        public void run() {
            if (fileInfos.get(position).getThlBmp() != null) {
                ivThl.setBackground(new BitmapDrawable(fileInfos.get(position).getThlBmp()));
            } else {
                String path = albumPath + fileInfos.get(position).getFileName().trim();
                File file = new File(path);

                // The thumbnail is scaled to the view's current size, which is 0 before layout.
                int width = ivThl.getWidth();
                int height = ivThl.getHeight();

                if (file.exists()) {
                    fileInfos.get(position).setPath(path);
                    if (fileInfos.get(position).getFileType() == 0) {
                        Bitmap bmp = Utils.getImageThumbnail(path, width, height);
                        fileInfos.get(position).setThlBmp(bmp);
                        ivThl.setBackground(new BitmapDrawable(bmp));
                    } else if (fileInfos.get(position).getFileType() == 1) {
                        Bitmap bitmap = Utils.getVideoThumbnail(path, width, height,
                                MediaStore.Video.Thumbnails.MICRO_KIND);
                        fileInfos.get(position).setThlBmp(bitmap);
                        ivThl.setBackground(new BitmapDrawable(bitmap));
                    } else {
                        ivThl.setBackgroundResource(R.mipmap.ic_photo_default);
                    }

                } else {
                    // A missing local file clears the cached path, so openFile then toggles the
                    // item instead of opening it.
                    fileInfos.get(position).setThlBmp(null);
                    fileInfos.get(position).setPath(null);
                    ivThl.setBackgroundResource(R.mipmap.ic_photo_default);
                }
            }
        }
    }
}
