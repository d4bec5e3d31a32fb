/*
 * Bottom waiting popup that spans the screen width. Its cancel button closes the popup and then
 * runs the optional onCancel action.
 */
package com.jallalor.mds.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jallalor.mds.hjgc100.R;

/**
 * 连接 VCI 时底部的等待框, 取消时关闭并执行 onCancel
 */
public class LoadingPopup extends PopupWindow {
    private Runnable onCancel;

    public LoadingPopup(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_loading, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is dismissed before onCancel runs, and a null onCancel just closes it.
        getContentView().findViewById(R.id.popup_cancel).setOnClickListener(v -> {
            dismiss();
            if (onCancel != null) {
                onCancel.run();
            }
        });
    }

    public void setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
    }
}
