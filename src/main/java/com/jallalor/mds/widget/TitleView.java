/*
 * Drives an activity's platform ActionBar: shows or hides it, toggles the up arrow, sets the title
 * and places a right-aligned text button as its custom view. Methods that need the bar do nothing
 * to it when the activity has none.
 */
package com.jallalor.mds.widget;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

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
    public void setTitleVisibility(int visibility) {
        ActionBar actionBar = activity.getActionBar();
        // Only View.VISIBLE shows the bar; INVISIBLE and GONE both hide it.
        if (actionBar != null && visibility == View.VISIBLE) {
            actionBar.show();
        } else if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * 标题栏只有返回按钮: back 为真时显示, 左右按钮的可见性不用
     */
    public void setButtonsVisibility(boolean back, int leftVisibility, int rightVisibility) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(back);
        }
    }

    /**
     * 标题栏右侧的文字按钮
     */
    public void setRightButton(int visibility, String text, View.OnClickListener listener) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            return;
        }
        TextView button = new TextView(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        // Each call builds a new TextView and replaces any earlier custom view, so only the last
        // button remains.
        actionBar.setCustomView(button, new ActionBar.LayoutParams(Gravity.END | Gravity.CENTER_VERTICAL));
        // For any visibility other than VISIBLE the button is still installed, just not displayed.
        actionBar.setDisplayShowCustomEnabled(visibility == View.VISIBLE);
    }

    public void setTitle(String title, int backVisibility) {
        // The title is set even without an action bar; only the up arrow needs one.
        activity.setTitle(title);
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(backVisibility == View.VISIBLE);
        }
    }
}
