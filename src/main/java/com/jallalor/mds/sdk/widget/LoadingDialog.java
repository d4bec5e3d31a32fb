/*
 * Shows a loading dialog, keeping at most one in the static field so that a new show closes the
 * previous one. Every show overload ends in the five-argument show, and dismissLoading ends in
 * dismiss.
 */
package com.jallalor.mds.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.jallalor.mds.hjgc100.R;

/**
 * 加载中提示框, 同一时间只显示一个
 */
public class LoadingDialog {
    /**
     * The dialog currently shown by show; null after dismiss.
     */
    private static Dialog dialog;

    /**
     * Builds a dialog but does not store or show it, so a dialog from here is not closed by
     * dismiss.
     */
    public static Dialog createDialog(Context activity, String message, boolean cancelable, boolean canceledOnTouchOutside,
                                      DialogInterface.OnCancelListener listener) {
        Dialog loading = new Dialog(activity);
        loading.setContentView(R.layout.dialog_loading);
        ((TextView) loading.findViewById(R.id.loading_message)).setText(message);
        loading.setCancelable(cancelable);
        loading.setCanceledOnTouchOutside(canceledOnTouchOutside);
        loading.setOnCancelListener(listener);
        return loading;
    }

    public static void show(Context activity, String message, boolean cancelable, boolean canceledOnTouchOutside,
                            DialogInterface.OnCancelListener listener) {
        // Closing the previous dialog first keeps the single-dialog rule, even when contexts
        // differ.
        dismiss();
        dialog = createDialog(activity, message, cancelable, canceledOnTouchOutside, listener);
        dialog.show();
    }

    /**
     * withProgress: 提示框的布局总是带转圈, 此参数不改变它
     */
    public static void show(Context context, String message, boolean cancelable, boolean canceledOnTouchOutside,
                            boolean withProgress, DialogInterface.OnCancelListener listener) {
        show(context, message, cancelable, canceledOnTouchOutside, listener);
    }

    public static void show(Context context, int messageId, boolean cancelable, boolean canceledOnTouchOutside,
                            DialogInterface.OnCancelListener listener) {
        // The resource id is resolved through the given context before showing.
        show(context, context.getString(messageId), cancelable, canceledOnTouchOutside, listener);
    }

    public static void showMessage(Context context, String message, boolean cancelable, boolean canceledOnTouchOutside,
                                   DialogInterface.OnCancelListener listener) {
        show(context, message, cancelable, canceledOnTouchOutside, listener);
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The field is cleared even if the dialog was already hidden, so isShowing returns false
     * afterwards.
     */
    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static void dismissLoading() {
        dismiss();
    }
}
