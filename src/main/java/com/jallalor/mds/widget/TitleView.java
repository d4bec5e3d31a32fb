package com.jallalor.mds.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;

/**
 * 页面标题, 显示在标题栏
 */
public class TitleView {
    private final Activity activity;

    public TitleView(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param backVisibility 返回按钮的可见性 (View.VISIBLE 显示)
     */
    public void setTitle(String title, int backVisibility) {
        activity.setTitle(title);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(backVisibility == View.VISIBLE);
        }
    }
}
