/*
 * Information dialog reusing the dialog_helper layout: it shows the device serial number and the
 * logged-in user's name and phone, with one confirm button.
 */
package com.jallalor.mds.manager;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.dialog.DialogHelper;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.common.storage.StorageHelper;
import com.jallalor.mds.sdk.httpbean.LoginUser;

/**
 * 设备信息与联系人信息: 设备序列号, 登录的技师及其电话
 */
public class DeviceInfoManager extends DialogHelper {
    public DeviceInfoManager(Context context) {
        super(context);
        setContentView(R.layout.dialog_helper);
        // With nobody logged in, both user fields become empty strings instead of failing.
        LoginUser user = C90Application.getInstance().getLoginUser();
        ((TextView) findViewById(R.id.dialog_message)).setText(context.getString(R.string.scan_device_info,
                StorageHelper.deviceSerialNumber, user == null ? "" : user.getUsername(), user == null ? "" : user.getPhone()));
        Button close = findViewById(R.id.dialog_positive);
        close.setText(R.string.str_alert_info_confirm);
        close.setOnClickListener(v -> dismiss());
        // Only one button is needed, so the negative one is removed from the layout entirely.
        findViewById(R.id.dialog_negative).setVisibility(View.GONE);
    }
}
