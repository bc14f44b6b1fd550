/*
 * Builds and drives one of the four split-screen tiles: it inflates the tile layout, attaches an
 * OpenGL ES 2 surface to a GLFrameRenderer, and shows either an add button or the bound device's
 * name and connection status. Binding a device subscribes to its client's status changes, and each
 * change is passed to mHandler. The handler refreshes the status line and, while the device is
 * online, runs a retry loop that starts the camera stream once the client reports that the
 * previous stop is over. The renderer's play-start callback goes through the same handler to hide
 * the loading spinner. Unbinding stops the old stream on a worker thread and restores the empty
 * tile.
 */
package com.renvovio.newzetta;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 分屏 对象封装类
 */

public class QuadInfo {
	/**
	 * Message codes for mHandler; listeners and worker threads post these instead of touching
	 * views, so view updates run on the handler's thread.
	 */
	private static final int WHAT_DEV_STATUS_CHANGE = 1;
	private static final int WHAT_START_VIDEO_DELAY = 2;
	private static final int WHAT_RENDERER_PLAY = 3;
	/**
	 * Delay before the next stream-start attempt; checkIsOver sets it to 1000 while the previous
	 * stop is still pending and to 0 once it is over.
	 */
	private int delayStartMs = 1000;
	private Context context;
	private View view;
	private ImageView ivStatus;
	private TextView tvName, tvStatus;
	private Button btnAdd, btnMore;
	private LinearLayout ltCover;
	private LinearLayout ltDevInfo;
	private ProgressBar pbLoading;
	private DeviceInfo mDevice;
	private GLSurfaceView mSurface;
	private GLFrameRenderer mRenderer;
	/**
	 * Grid slot index, 0 to 3 when built by the fragment; it is also given to the renderer and
	 * passed as the first argument of startIpcamStream.
	 */
	private int position;

	public QuadInfo(int position, Context context) {
		this.position = position;
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.item_fragment_quad_view, null);
		mSurface = view.findViewById(R.id.gl_live);
		btnAdd = view.findViewById(R.id.btn_add);
		btnMore = view.findViewById(R.id.btn_more);
		ltDevInfo = view.findViewById(R.id.lt_device_info);
		ltCover = view.findViewById(R.id.lt_cover);
		tvName = view.findViewById(R.id.tv_name);
		tvStatus = view.findViewById(R.id.tv_status);
		ivStatus = view.findViewById(R.id.iv_status);
		pbLoading = view.findViewById(R.id.pb_loading);
		btnMore.setVisibility(View.GONE);
		ltDevInfo.setVisibility(View.GONE);
		mRenderer = new GLFrameRenderer(position);
		mSurface.setEGLContextClientVersion(2);
		mSurface.setRenderer(mRenderer);
		mSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mRenderer.setSurfaceView(mSurface);
		// Routed through mHandler so the spinner is hidden on the handler's thread, whatever
		// thread the renderer calls from.
		mRenderer.setOnVideoPlayListener(new GLFrameRenderer.OnVideoPlayListener() {
			@Override
			public void onPlayStart() {
				mHandler.sendEmptyMessage(WHAT_RENDERER_PLAY);
			}
		});
	}

	public View getView() {
		return view;
	}

	public GLFrameRenderer getRenderer() {
		return mRenderer;
	}

	public DeviceInfo getDevice() {
		return mDevice;
	}

	/**
	 * A non-null device is bound and its info shown, and the client's status listener is replaced
	 * with one that posts WHAT_DEV_STATUS_CHANGE; null unbinds the tile.
	 */
	public void setDevice(DeviceInfo d) {
		if (d != null) {
			mDevice = d;
			btnAdd.setVisibility(View.GONE);
			btnMore.setVisibility(View.VISIBLE);
			ltDevInfo.setVisibility(View.VISIBLE);
			tvName.setText(mDevice.getName());
			updateStatus();
			mDevice.getClient().setOnDevStatusChangeListener(new Client.OnDevStatusChangeListener() {
				public void onDevStatusChange(int status, String uid) {
					mHandler.sendEmptyMessage(WHAT_DEV_STATUS_CHANGE);
				}
			});
		} else {
			// Captured before mDevice is cleared at the end, because both the worker thread and
			// the listener removal still need the old device.
			final DeviceInfo oldDevice = mDevice;
			// The stop runs off the calling thread, so it may finish after this method has
			// returned and the tile is already reset.
			new Thread(new Runnable() {
				public void run() {
					if (oldDevice != null) {
						oldDevice.getClient().stopIpcamStream();
					}
				}
			}).start();
			btnAdd.setVisibility(View.VISIBLE);
			btnMore.setVisibility(View.GONE);
			ltCover.setVisibility(View.VISIBLE);
			ltDevInfo.setVisibility(View.GONE);
			System.out.println("QuadInfo >>setDevice>>>null=" + position);
			if (oldDevice != null) {
				oldDevice.getClient().setOnDevStatusChangeListener(null);
			}
			if (mRenderer != null) {
				mRenderer.setAlwaysRefresh(false);
			}
			mDevice = null;
		}
	}

	/**
	 * Created in a field initializer with the no-argument constructor, so it is bound to the
	 * looper of the thread that constructs the QuadInfo and already exists when the constructor
	 * registers callbacks.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_DEV_STATUS_CHANGE:
				updateStatus();
				break;
			case WHAT_START_VIDEO_DELAY:
				if (mDevice == null) {	// 分屏已移除设备
					break;
				}
				// Retry loop: while the previous stop is not over, re-post after 1000 ms and check
				// again. For example, if the stop is still pending at two checks, the start is
				// pushed back by two more seconds.
				if (!checkIsOver()) {
					mHandler.sendEmptyMessageDelayed(WHAT_START_VIDEO_DELAY, delayStartMs);
				} else {
					// Copied to a local so the worker thread keeps the device even if
					// setDevice(null) clears mDevice in the meantime.
					final DeviceInfo device = mDevice;
					new Thread(new Runnable() {
						@Override
						public void run() {
							int res = device.getClient().startIpcamStream(position, false);
							// Either of these two results counts as a failed start: isRec is
							// cleared and the attempt is re-posted with the current delayStartMs,
							// which checkIsOver has just set to 0. Any other result turns on the
							// renderer's always-refresh mode.
							if (res == -20021 || res == -1) {
								device.getClient().isRec = false;
								mHandler.sendEmptyMessageDelayed(WHAT_START_VIDEO_DELAY, delayStartMs);
							} else {
								if (mRenderer != null) {
									mRenderer.setAlwaysRefresh(true);
								}
							}

						}
					}).start();
				}
				break;
			case WHAT_RENDERER_PLAY:
				pbLoading.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Any queued start attempt is dropped first so the loop cannot restart the stream after it is
	 * stopped. The stop itself runs on a worker thread and only for an online client.
	 */
	public void cancelVideo() {
		mHandler.removeMessages(WHAT_START_VIDEO_DELAY);
		new Thread(new Runnable() {
			public void run() {
				if (mDevice != null && mDevice.getClient() != null && mDevice.getClient().status == Client.STATUS_ONLINE) {
					mDevice.getClient().stopIpcamStream();
					if (mRenderer != null) {
						mRenderer.setAlwaysRefresh(false);
					}
				}
			}
		}).start();
	}

	public GLSurfaceView getSurface() {
		return mSurface;
	}

	public Button getBtnAdd() {
		return btnAdd;
	}

	public Button getBtnMore() {
		return btnMore;
	}

	/**
	 * When online, hides the cover, refreshes delayStartMs and queues a start attempt. Any other
	 * status turns refresh off, shows the cover and spinner, and picks the text for password
	 * error, connecting or offline.
	 */
	private void updateStatus() {
		if (mDevice != null) {
			if (mDevice.getClient().status == Client.STATUS_ONLINE) {
				ivStatus.setBackgroundResource(R.drawable.img_point_online);
				ltCover.setVisibility(View.GONE);
				tvStatus.setText(R.string.tv_status_online);
				// Called for its effect on delayStartMs: 0 when the previous stop is over, so the
				// first attempt runs at once, and otherwise 1000.
				checkIsOver();
				mHandler.sendEmptyMessageDelayed(WHAT_START_VIDEO_DELAY, delayStartMs);
			} else {
				if (mRenderer != null) {
					mRenderer.setAlwaysRefresh(false);
				}
				ltCover.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.VISIBLE);
				ivStatus.setBackgroundResource(R.drawable.img_point_offline);
				if (mDevice.getClient().status == Client.STATUS_PWD_ERRO) {
					tvStatus.setText(R.string.tv_status_pwd_error);
				} else if (mDevice.getClient().status == Client.STATUS_CONNECTING) { // 连接中，不提示离线
					tvStatus.setText(R.string.tv_status_connecting);
				} else {
					tvStatus.setText(R.string.tv_status_offline);
				}
			}
		}
	}

	/**
	 * Returns true only when a device is bound and its client reports the previous stream stop is
	 * over. It sets delayStartMs to match; with no device bound it returns false and leaves the
	 * delay unchanged.
	 */
	private boolean checkIsOver() {
		boolean isOver = false;
		if (mDevice != null) {
			if (!mDevice.getClient().isStopVideoOver()) {
				delayStartMs = 1000;
				isOver = false;
			} else {
				isOver = true;
				delayStartMs = 0;
			}
		}
		return isOver;
	}
}
