/*
 * Shows a single TextView whose text comes from text(). By default that is the title argument, and
 * subclasses override text() to show a fixed string instead.
 */
package com.jallalor.mds.scanphone.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallalor.mds.base.BaseScanFragment;

/**
 * 手机扫描产品的检测页; 本机型中只显示所检测的项 (参数 title). 同为一行文字的页面由此派生
 */
public class ScanTestActivity extends BaseScanFragment {
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        TextView text = new TextView(getContext());
        // text() is called once, while the view is built; later argument changes are not
        // reflected.
        text.setText(text());
        return text;
    }

    protected String text() {
        return getArguments().getString("title");
    }

    /**
     * These one-line pages have nothing to set up in the host activity.
     */
    @Override
    protected void initHostViews() {
    }
}
