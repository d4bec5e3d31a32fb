/*
 * Wraps three entries found inside a given bar view, sends all their clicks to one listener, and
 * lets callers toggle each entry's visibility.
 */
package com.jallalor.mds.novel;

import android.app.Activity;
import android.view.View;

import com.jallalor.mds.hjgc100.R;

/**
 * 首页底部栏: 设备, 模式与全部车型三个入口
 */
public class HomeBottomBar {
    private final View deviceView;
    private final View modeView;
    private final View allView;

    /**
     * All three ids must exist under bar; otherwise findViewById returns null and setting the
     * listener fails.
     */
    public HomeBottomBar(Activity activity, View bar, View.OnClickListener listener) {
        deviceView = bar.findViewById(R.id.viewDevice);
        modeView = bar.findViewById(R.id.viewMode);
        allView = bar.findViewById(R.id.viewAll);
        deviceView.setOnClickListener(listener);
        modeView.setOnClickListener(listener);
        allView.setOnClickListener(listener);
    }

    public void setDeviceVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden entry gives its space back to the bar.
        deviceView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setModeVisible(boolean visible) {
        modeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAllVisible(boolean visible) {
        allView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
