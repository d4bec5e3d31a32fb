/*
 * Exit dialog built entirely in its constructor on the shared dialog_helper layout. The message
 * combines the stored device serial number with the VCI connection state. The positive button ends
 * diagnosis, and the negative button only closes the dialog.
 */
package com.jallalor.mds.manager;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.jallalor.mds.dialog.DialogHelper;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.common.storage.StorageHelper;

/**
 * 退出诊断的提示: 显示 VCI 及其连接状态; 退出时断开 VCI 并关闭诊断主页
 */
public class BluetoothDataManager extends DialogHelper {
    public BluetoothDataManager(final Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_helper);
        // Read once at construction, so the text does not change if the connection drops while the
        // dialog is open.
        boolean connected = BluetoothConnectManager.getInstance().isAnyConnected();
        ((TextView) findViewById(R.id.dialog_message)).setText(activity.getString(R.string.scan_exit_message,
                StorageHelper.deviceSerialNumber, activity.getString(connected ? R.string.vci_connected : R.string.vci_not_connected)));
        Button exit = findViewById(R.id.dialog_positive);
        exit.setText(R.string.scan_exit);
        exit.setOnClickListener(v -> {
            dismiss();
            BluetoothConnectManager.getInstance().disconnect();
            activity.finish();
        });
        Button cancel = findViewById(R.id.dialog_negative);
        cancel.setText(R.string.str_cancel);
        cancel.setOnClickListener(v -> dismiss());
    }
}
