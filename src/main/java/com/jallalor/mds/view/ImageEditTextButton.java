/*
 * An EditText subclass that adds nothing beyond the constructor used for XML inflation.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 带图标的输入框 (图标由布局的 drawableStart 给出)
 */
public class ImageEditTextButton extends EditText {
    public ImageEditTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
