/*
 * Static shortcuts for Bluetooth screens. Both hide methods dismiss the same shared LoadingDialog.
 * showMessage toasts a string resource resolved through the given context.
 */
package com.jallalor.mds.sdk.bluetooth.view;

import android.content.Context;

import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.widget.LoadingDialog;

/**
 * 蓝牙连接过程的提示: 加载框与文字提示
 */
public class BluetoothViewHelper {
    public static void hideLoading() {
        LoadingDialog.dismiss();
    }

    public static void dismissProgress() {
        LoadingDialog.dismiss();
    }

    public static void showMessage(Context context, int resId) {
        ToastUtils.show(context, context.getString(resId));
    }
}
