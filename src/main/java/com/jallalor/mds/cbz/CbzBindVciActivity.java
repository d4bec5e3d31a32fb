/*
 * Binds a VCI code to the vehicle bean passed in the intent. The code can be typed, scanned with
 * the camera after camera permission is granted, or picked from a list of nearby Bluetooth device
 * names. initData wires the views, starts the Bluetooth scan, and starts a one-second timer.
 * Through the handler, the timer copies newly scanned names of 12 or 16 characters into the list.
 * The bind button sends the bean with the entered VCI to BindPresenter; a successful bind shows a
 * toast and closes the screen, and the timer is shut down in onDestroy.
 */
package com.jallalor.mds.cbz;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalor.mds.activity.ScanSnBarCodeActivity;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.cbz.bind.BindPresenter;
import com.jallalor.mds.cbz.bind.BindVehicleView;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.httpbean.BindVehicleBean;
import com.jallalor.mds.sdk.httpbean.CarInfoBeanRsp;
import com.jallalor.mds.sdk.httpbean.VehicleBean;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionChecker;
import com.jallalor.mds.sdk.permission.PermissionHelper;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CbzBindVciActivity extends BaseActivity
		implements BindVehicleView {

	private BindPresenter bindPresenter;
	private EditText vciCodeInput;
	/**
	 * Read from the intent in initData; its VCI is replaced with the input text on each submit.
	 */
	private BindVehicleBean bindVehicle;
	private TextView bindButton;
	private ImageView scanCodeButton;
	private ImageView pickUpButton;
	private ListView deviceList;
	/**
	 * Backs the list adapter. It is changed only by the handler and read by item clicks, both on
	 * the main thread.
	 */
	private List<String> deviceNames;
	private BluetoothConnectManager bluetoothHelper;
	private ArrayAdapter adapter;
	/**
	 * Non-null exactly while the refresh timer runs, so it also serves as the running flag for
	 * startBluetoothScan and stopBluetoothScan.
	 */
	private ScheduledExecutorService scanExecutor;

	final Handler bluetoothHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				try {
					// Each 1001 message rereads the whole scanned list and adds only names not yet
					// present. A null name becomes "null" through string concatenation, and its
					// length of 4 drops it at the length check.
					List<BluetoothDevice> devices = bluetoothHelper.getScannedDevices();
					for (int i = 0; i < devices.size(); i++) {
						String name = "" + devices.get(i).getName();
						if (!deviceNames.contains(name)) {
							if (name.length() == 12) {
								deviceNames.add(name);
							} else if (name.length() == 16) {
								deviceNames.add(name);
							}
						}
						// The adapter is notified once per scanned device, even when nothing was
						// added.
						adapter.notifyDataSetChanged();

					}
				} catch (Exception e) {
					// Any exception only logs and skips this tick; the next tick rereads the list.
					Log.e("TAG", "获取蓝牙列表:" + e.toString());
				}
			}
			super.handleMessage(msg);
		}
	};
	private void startBluetoothScan() {
		// A second call while the timer exists returns early, so only one refresh timer runs at a
		// time.
		if (scanExecutor != null) {
			return;
		}
		scanExecutor = new ScheduledThreadPoolExecutor(1);
		// Fires immediately and then every 1000 ms on the executor thread. Each tick hops to the
		// UI thread before sending the message, so deviceNames and the adapter are only touched
		// there.
		scanExecutor.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bluetoothHandler.sendEmptyMessage(1001);
					}
				});
			}
		}, 0, 1000, TimeUnit.MILLISECONDS);
	}

	@Override
	public void onRequestStart() {

	}

	@Override
	public void onRequestFailed(String message) {

	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.iv_scan_code: {
				Intent intent;
				//判断权限
				if (PermissionChecker.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
					intent = new Intent(this, ScanSnBarCodeActivity.class);
					// Request code 100 is matched in onActivityResult.
					startActivityForResult(intent, 100);
				} else {
					mPermissionHelper.requestPermissions();
				}
				break;
			}
			case R.id.rt_bind_commit: {
				// An empty input ends the click without binding and without any message.
				if (TextUtils.isEmpty(vciCodeInput.getText().toString())) {
					return;
				}
				bindVehicle.setVci(vciCodeInput.getText().toString());
				// The outcome comes back through onBindSuccess or onBindFailed.
				bindPresenter.bind(bindVehicle);
				break;
			}

			case R.id.iv_device_pick_up: {

				// Toggles the list and swaps the arrow icon. INVISIBLE keeps the list's space in
				// the layout.
				if (deviceList.getVisibility() == View.VISIBLE) {
					pickUpButton.setImageResource(R.drawable.cly4g_safecheck_up);
					deviceList.setVisibility(View.INVISIBLE);
				} else {
					pickUpButton.setImageResource(R.drawable.cly4g_safecheck_down);
					deviceList.setVisibility(View.VISIBLE);
				}
				break;
			}

		}
	}
	@Override
	public void initData() {
		// Expects a BindVehicleBean parcelable under the "BindVehicleBean" extra.
		bindVehicle = getIntent().getExtras().getParcelable("BindVehicleBean");
		deviceNames = new ArrayList<>();
		vciCodeInput = findViewById(R.id.et_vci_code);
		pickUpButton = findViewById(R.id.iv_device_pick_up);
		pickUpButton.setOnClickListener(this);
		scanCodeButton = findViewById(R.id.iv_scan_code);
		scanCodeButton.setOnClickListener(this);
		bindButton = findViewById(R.id.rt_bind_commit);
		bindButton.setOnClickListener(this);
		bindPresenter = new BindPresenter(this,this);
		// 相机权限: 授予后打开扫码
		mPermissionHelper = new PermissionHelper(this, new PermissionCallback() {
			@Override
			public String[] getPermissions() {
				return new String[]{Manifest.permission.CAMERA};
			}

			@Override
			public int getPermissionsRequestCode() {
				return 100;
			}

			@Override
			public void requestPermissionsSuccess() {
				onClick(scanCodeButton);
			}

			@Override
			public void requestPermissionsFail() {
			}
		});
		deviceList = findViewById(R.id.lv_buletoothName);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, deviceNames);
		deviceList.setAdapter(adapter);
		// Configures the shared manager instance with auto-connect and notify disabled before its
		// scan starts; the refresh timer then polls that scan's results.
		bluetoothHelper = BluetoothConnectManager.getInstance();
		bluetoothHelper.setServiceUuid("");
		bluetoothHelper.setCharacteristicUuid("");
		bluetoothHelper.setWriteUuid("");
		bluetoothHelper.setNotifyUuid("");
		bluetoothHelper.setAutoConnect(false);
		bluetoothHelper.setNotifyEnabled(false);
		bluetoothHelper.setNotifyEnabled(false);
		bluetoothHelper.startScan();
		startBluetoothScan();
		deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The position maps directly into deviceNames because the adapter is backed by
				// that same list.
				String deviceName = deviceNames.get(position);
				vciCodeInput.setText(deviceName);
			}

		});
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_cbz_bind_vci);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a scanner result with request code 100 and result code 207 fills the input, and the
		// cursor is placed after the last character.
		if ((requestCode == 100) && (resultCode == 207)) {
			Bundle extras = data.getExtras();
			String result = extras.getString("result");
			if (result != null) {
				vciCodeInput.setText(result);
				vciCodeInput.setSelection(result.length());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mTitleView.setTitle(getString(R.string.str_bind_cbz_vci), 0);
	}
	/**
	 * 停止蓝牙扫描
	 */
	public void stopBluetoothScan() {
		// shutdownNow stops the timer, and clearing the field lets a later startBluetoothScan
		// create a new one.
		if (scanExecutor != null) {
			scanExecutor.shutdownNow();
			scanExecutor = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopBluetoothScan();
	}
	@Override
	public void onSubmitFailed(String message) {

	}

	@Override
	public void onBindSuccess(BindVehicleBean bean) {
		// Closes the screen once the presenter reports a successful bind.
		ToastUtils.showToast(this, "添加成功");
		finish();
	}


	@Override
	public void onBindFailed(String message) {

	}

	@Override
	public void onBindListLoaded(int type, List<BindVehicleBean> list) {
	}

	@Override
	public void onVehicleListLoaded(List<VehicleBean> list) {

	}

	@Override
	public void onCarInfoLoaded(List<CarInfoBeanRsp.CarInfoBean> list) {

	}

	@Override
	public Dialog getHttpRequestProgress() {
		return null;
	}


}
