/*
 * A message dialog about the VCI not being connected, with one button and no cancel button. Until
 * a listener is set, that button just dismisses the dialog, as MessageDialog does by default.
 */
package com.jallalor.mds.scanphone.dialog;

import android.view.View;

/**
 * VCI 未连接的提示: 稍后连接
 */
public class ConnectLaterDialog extends MessageDialog {
    public ConnectLaterDialog() {
        setArguments(arguments("VCI未连接，请打开蓝牙并连接默认VCI后再检测", "稍后连接", null));
    }

    public void setOnLaterConnectListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
