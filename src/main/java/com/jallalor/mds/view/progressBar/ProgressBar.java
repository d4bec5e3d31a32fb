/*
 * A platform ProgressBar that always uses the horizontal style, so it draws as a bar rather than a
 * spinner.
 */
package com.jallalor.mds.view.progressBar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 网页加载进度条
 */
public class ProgressBar extends android.widget.ProgressBar {
    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
