/*
 * A TextView fixed to one line that, when its text does not fit, cuts the beginning and keeps the
 * end visible behind an ellipsis.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 诊断路径: 单行显示, 过长时省略前段
 */
public class EllipSizeTextView extends TextView {
    public EllipSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.START);
    }
}
