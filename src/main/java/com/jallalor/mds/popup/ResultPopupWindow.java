/*
 * Shows a full-width popup built from the popup_result layout, with the given message in its text
 * view. Clicks on its one button go straight to the caller's listener. The popup never closes
 * itself, so that listener or the caller must dismiss it.
 */
package com.jallalor.mds.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallalor.mds.hjgc100.R;

/**
 * 检测中的故障提示: 故障信息与确认按钮 (btFaultLampOn), 按钮交给 listener
 */
public class ResultPopupWindow extends PopupWindow {

    public ResultPopupWindow(Context context, String message, View.OnClickListener listener) {
        // The layout is inflated with no parent, so the popup's size comes only from the
        // match-parent width and wrap-content height passed here.
        super(LayoutInflater.from(context).inflate(R.layout.popup_result, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) getContentView().findViewById(R.id.tvFaultMessage)).setText(message);
        getContentView().findViewById(R.id.btFaultLampOn).setOnClickListener(listener);
    }
}
