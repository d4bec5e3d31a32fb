package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for RWidgetHelper's RLinearLayout (no registry serves RWidgetHelper): a LinearLayout
 * whose corners and borders the library draws from its attributes; here the layouts give it a
 * plain background instead.
 */
public class RLinearLayout extends LinearLayout {
    public RLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
