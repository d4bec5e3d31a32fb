/*
 * Draws index letters spread evenly down the view's height. It turns a touch's y position into a
 * letter for the listener, flagging release or cancel as a reset.
 */
package com.jallalor.mds.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 侧边字母索引: 按下或滑动时报告所在的字母, 抬起时再报告一次 (reset 为 true)
 */
public class WaveSideBar extends View {

    public interface OnIndexSelectListener {
        void onSelectIndexItem(String index, boolean reset);
    }

    /**
     * Empty until setIndexItems; with no items, nothing is drawn and touches are not handled.
     */
    private String[] indexItems = new String[0];
    private OnIndexSelectListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12sp is converted to pixels for the current display density.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setIndexItems(String... items) {
        indexItems = items;
        invalidate();
    }

    public void setOnSelectIndexItemListener(OnIndexSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Math.max keeps an empty list from dividing by zero. For example, a height of 520 with 26
        // letters gives 20 pixels per slot.
        float itemHeight = getHeight() / (float) Math.max(1, indexItems.length);
        for (int i = 0; i < indexItems.length; i++) {
            // Adding a third of the text size moves the baseline down so the glyph sits near the
            // slot's middle.
            canvas.drawText(indexItems[i], getWidth() / 2f, itemHeight * i + itemHeight / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexItems.length == 0 || listener == null) {
            // Returning false declines the gesture, so no later move or up events arrive here.
            return false;
        }
        // y / height × count gives the slot. With a height of 260, 26 letters and y = 135, this is
        // 13.5, which truncates to 13.
        int index = (int) (event.getY() / getHeight() * indexItems.length);
        // Clamps drags above or below the view to the first or last letter.
        index = Math.max(0, Math.min(indexItems.length - 1, index));
        int action = event.getAction();
        listener.onSelectIndexItem(indexItems[index], action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL);
        return true;
    }
}
