/*
 * A FrameLayout that, once dragging is enabled, follows the finger across the screen and turns a
 * touch without movement into a click. With dragging off it handles touches like any FrameLayout.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 悬浮按钮: setCanFloat(true) 时可拖动, 未拖动的点按照常点击
 */
public class FloatLayout extends FrameLayout {
    private boolean canFloat;
    /**
     * Set by any ACTION_MOVE, so even slight finger movement makes the touch a drag and suppresses
     * the click.
     */
    private boolean dragged;
    private float offsetX;
    private float offsetY;

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanFloat(boolean canFloat) {
        this.canFloat = canFloat;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canFloat) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                // Offset from finger to view origin in screen coordinates: a view at x 100 touched
                // at rawX 130 gives -30, and a move to rawX 200 places it at 170.
                offsetX = getX() - event.getRawX();
                offsetY = getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                dragged = true;
                setX(event.getRawX() + offsetX);
                setY(event.getRawY() + offsetY);
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    performClick();
                }
                break;
        }
        // Every event is consumed so the MOVE and UP of the same gesture keep arriving here.
        return true;
    }
}
