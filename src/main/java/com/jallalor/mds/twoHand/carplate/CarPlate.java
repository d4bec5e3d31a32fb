/*
 * A text field for a licence plate that asks its listener to show plate input whenever it gains
 * focus. getPlateNum normalises the typed text.
 */
package com.jallalor.mds.twoHand.carplate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * 车牌输入: 得到焦点时告诉监听者要显示车牌输入 (监听者收起系统键盘)
 */
public class CarPlate extends EditText {
    private OnclickPlate onclickPlate;

    public interface OnclickPlate {
        void getPlateContent(String content);

        void showPlate(boolean ret);
    }

    public CarPlate(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus is reported; losing focus does not call showPlate(false).
                if (hasFocus && onclickPlate != null) {
                    onclickPlate.showPlate(true);
                }
            }
        });
    }

    public void setOnclickPlate(OnclickPlate onclickPlate) {
        this.onclickPlate = onclickPlate;
    }

    public String getPlateNum() {
        // For example, " ab123 " becomes "AB123".
        return getText().toString().trim().toUpperCase();
    }

    /**
     * 收起车牌输入
     */
    public void dismiss() {
        // Clearing focus does not call the listener, because it reacts only to gaining focus.
        clearFocus();
    }
}
