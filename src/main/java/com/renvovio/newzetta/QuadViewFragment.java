/*
 * Hosts the four-tile split-screen grid. initData rebuilds four QuadInfo tiles on every
 * onCreateView and onResume, then binds each device in App.devices whose quad position is 0 to 3
 * to that tile; onPause cancels video on every tile. Tile taps reach the fragment through the
 * private OnClickListener. Add opens ListForQuadActivity and the chosen device comes back in
 * onActivityResult, more opens a dialog for settings or removal, and the surface opens
 * LiveActivity for an online device. Assignments and removals are written to the device's quad
 * position and saved with DeviceManger.updateDevice, so the next initData rebuilds the same
 * layout.
 */
package com.renvovio.newzetta;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class QuadViewFragment extends Fragment {
	private static final String TAG = "QuadViewFragment >>>>>>";
	private GridView gvQuadView;
	private GridViewAdapter mAdapter;
	private static final int ADD_QUAD_REQUEST_CODE = 1;
	/**
	 * Holds exactly four tiles after initData, indexed by grid slot; getCount and the quadPosition
	 * range check depend on that count.
	 */
	private List<QuadInfo> mQuad = new ArrayList<>();
	/**
	 * Slot whose add button was last tapped, kept across the ListForQuadActivity round trip; while
	 * it is still -1, onActivityResult ignores the result.
	 */
	private int position = -1; // 点击添加设备时需要该参数
	private DisplayMetrics dm;
	private Toast toast;
	public static final String EXTRA_POSITION = "position";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		System.out.println(TAG+"onResume   >>>>>>>>>");
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Streams are stopped whenever the fragment leaves the foreground; onResume builds fresh
		// tiles anyway.
		stopVideo();
	}

	private void stopVideo() {
		for (int i = 0; i < mQuad.size(); i++) {
			mQuad.get(i).cancelVideo();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_quad_view, container, false);
		gvQuadView = view.findViewById(R.id.gv_quad_view);
		initData();
		mAdapter = new GridViewAdapter();
		gvQuadView.setAdapter(mAdapter);
		initEvent();
		Activity activity = getActivity();
		if (activity != null) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		return view;
	}

	private void initEvent() {
		mAdapter.setOnClickListener(new OnClickListener() {

			@Override
			public void onMoreClick(int position) {
				showMoreDialog(position);
			}

			@Override
			public void onAddClick(int position) {
				QuadViewFragment.this.position = position;
				Intent intent = new Intent(getActivity(), ListForQuadActivity.class);
				startActivityForResult(intent, ADD_QUAD_REQUEST_CODE);
			}

			@Override
			public void onSurfaceClick(int position) {
				// Only a tile whose device is still in App.devices can open live view, and it
				// passes that list index rather than the slot number.
				int p = checkDevPosition(position);
				if (p >= 0) {
					if (mQuad.get(position).getDevice().getClient().status == Client.STATUS_ONLINE) {
						Intent intent = new Intent(getActivity(), LiveActivity.class);
						intent.putExtra(MainActivity.EXTRA_DEVICE_POSITION, p);
						startActivity(intent);
					} else {
						showToast(getString(R.string.tv_tip_device_offline));
					}
				}
			}
		});
	}

	// 分屏Device 在App.devices中的位置，没有则返回-1
	private int checkDevPosition(int p) {
		// Matched by uid, so it works when the list order differs from the slot order; for
		// example, a slot holding the device whose uid sits at index 5 returns 5.
		DeviceInfo tempDevice = mQuad.get(p).getDevice();
		if (tempDevice != null) {
			for (int i = 0; i < App.devices.size(); i++) {
				if (tempDevice.getUid().equals(App.devices.get(i).getUid())) {
					return i;
				}
			}
		}
		return -1;
	}

	private void initData() {
		// Old tiles are discarded and four new ones built, each with its own view and renderer. A
		// device whose quad position is -1 or above 3 stays unbound, and if two devices share a
		// slot the later one in App.devices wins.
		mQuad.clear();
		for (int i = 0; i < 4; i++) {
			mQuad.add(new QuadInfo(i, getActivity()));
		}
		for (int i = 0; i < App.devices.size(); i++) {
			DeviceInfo device = App.devices.get(i);
			int quadPosition = device.getQuadPosition();
			if (quadPosition >= 0 && quadPosition < 4) {
				mQuad.get(quadPosition).setDevice(device);
			}
		}
		// Setting the same adapter again makes the grid call getView for the new tiles; on the
		// call from onCreateView the adapter does not exist yet.
		if (mAdapter != null) {
			gvQuadView.setAdapter(mAdapter);
		}
	}

	private void showMoreDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.StyleMoreDialogStyle);
		final AlertDialog dialog = builder.create();
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_quad_view_more, null);
		Button btnCancel = rootView.findViewById(R.id.btn_more_cancel);
		Button btnSet = rootView.findViewById(R.id.btn_more_set);
		Button btnDelete = rootView.findViewById(R.id.btn_more_delete);
		btnSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finds the slot's device in App.devices by uid; the last match is kept, and -1 is
				// sent if none matches.
				DeviceInfo d = mQuad.get(position).getDevice();
				int p = -1;
				for (int i = 0; i < App.devices.size(); i++) {
					DeviceInfo device = App.devices.get(i);
					if (d.getUid().equals(device.getUid())) {
						p = i;
					}
				}
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				intent.putExtra(MainActivity.EXTRA_DEVICE_POSITION, p);
				startActivity(intent);
				dialog.cancel();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTipRemoveDialog(position);
				dialog.cancel();
			}
		});
		// setContentView comes after show because AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		dialog.show();
		dialog.setContentView(rootView);
	}

	private void showTipRemoveDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogStyle);
		final AlertDialog dialog = builder.create();
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_quad_tip_remove_view, null);
		Button btnConfirm = rootView.findViewById(R.id.btn_confirm);
		Button btnCancel = rootView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the quad position on the first App.devices entry with the same uid and
				// saves it, so the device is not rebound on the next initData. setDevice(null)
				// then stops the stream and resets the tile.
				QuadInfo quad = mQuad.get(position);
				System.out.println(TAG+"remove quad>>>p=" + position);
				if (quad != null) {
					for (int i = 0; i < App.devices.size(); i++) {
						DeviceInfo d = App.devices.get(i);
						if (quad.getDevice().getUid().equals(d.getUid())) {
							d.setQuadPosition(-1);
							DeviceManger.updateDevice(getActivity(), d);
							break;
						}
					}
					quad.setDevice(null);
				}
				dialog.cancel();
				
			}
		});
		dialog.show();
		dialog.setContentView(rootView);
	}

	private void showToast(String s) {
		// The previous toast is cancelled so rapid taps show only the latest message instead of
		// queuing.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println(TAG+" resultCode="+resultCode);
		if (requestCode == ADD_QUAD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			int devicePosition = data.getIntExtra(EXTRA_POSITION, -1);
			System.out.println(TAG+"devicePosition ="+devicePosition);
			// Only a non-negative device index and a slot inside mQuad are applied. The device is
			// saved with its new slot and bound at once; for example, picking list entry 3 for
			// slot 1 sets that device's quad position to 1.
			if (devicePosition >= 0 && position >= 0 && position < mQuad.size()) {
				App.devices.get(devicePosition).setQuadPosition(position);
				DeviceManger.updateDevice(getActivity(), App.devices.get(devicePosition));
				mQuad.get(position).setDevice(App.devices.get(devicePosition));
				System.out.println(TAG+">> devicePosition="+devicePosition);
			}
		}
	}

	private class GridViewAdapter extends BaseAdapter {
		private OnClickListener listener;

		@Override
		public int getCount() {
			// Fixed at four to match the tiles built by initData.
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			// Returns each tile's own pre-inflated view and ignores the recycled one, so a slot
			// always shows its own surface and state.
			View v = mQuad.get(i).getView();
			Button btnAdd = mQuad.get(i).getBtnAdd();
			Button btnMore = mQuad.get(i).getBtnMore();
			final GLSurfaceView glView = mQuad.get(i).getSurface();
			// Posted so the size is read after the surface has been laid out, not while the grid
			// is still binding it.
			glView.post(new Runnable() {
				@Override
				public void run() {
					mQuad.get(i).getRenderer().updateWidthHeight(glView.getWidth(), glView.getHeight());
				}
			});
			// Click handlers are set again on every bind and forward the slot index i; until a
			// listener is set, taps do nothing.
			btnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onMoreClick(i);
					}
				}
			});
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onAddClick(i);
					}
				}
			});
			glView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onSurfaceClick(i);
					}
				}
			});
			return v;
		}

		public void setOnClickListener(OnClickListener l) {
			this.listener = l;
		}
	}

	/**
	 * Callbacks from the adapter to the fragment, each given the tapped slot index from 0 to 3.
	 */
	private interface OnClickListener {
		void onMoreClick(int position);

		void onAddClick(int position);

		void onSurfaceClick(int position);
	}
}
