/*
 * Asks the user to confirm a login on this device, showing the account's phone number. Confirming
 * stores the login and its guid in SharedPrefsStore, then notifies the listener. Cancelling only
 * closes the dialog.
 */
package com.jallalor.mds.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.httpbean.LoginBean;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

/**
 * 在新设备上登录时的确认: 确认后保存登录用户与 guid
 */
public class DeviceConfirmDialog extends Dialog {
    public interface OnConfirmListener {
        void onConfirmed(String token, LoginBean loginBean);
    }

    private OnConfirmListener onConfirmListener;

    public DeviceConfirmDialog(Context context, final LoginBean loginBean, final SharedPrefsStore sharedFileUtils) {
        super(context);
        setContentView(R.layout.dialog_helper);
        ((TextView) findViewById(R.id.dialog_message)).setText(context.getString(R.string.str_device_confirm, loginBean.getPhone()));
        TextView confirm = findViewById(R.id.dialog_positive);
        confirm.setText(R.string.str_alert_info_confirm);
        // The dialog is dismissed, then the login JSON and guid are saved, and only then is the
        // listener told. The listener can therefore rely on the stored values.
        confirm.setOnClickListener(v -> {
            dismiss();
            sharedFileUtils.setLoginUser(GsonUtils.toJsonStr(loginBean));
            sharedFileUtils.setGuid(loginBean.getGuid());
            // The guid is passed as the token. setOnConfirmListener must have been called before
            // the user confirms, because the listener is not null-checked.
            onConfirmListener.onConfirmed(loginBean.getGuid(), loginBean);
        });
        TextView cancel = findViewById(R.id.dialog_negative);
        cancel.setText(R.string.str_cancel);
        cancel.setOnClickListener(v -> dismiss());
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }
}
