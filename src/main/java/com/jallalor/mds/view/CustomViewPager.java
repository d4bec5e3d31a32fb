/*
 * A plain ViewPager subclass that only forwards the constructor used for XML inflation and adds no
 * behavior.
 */
package com.jallalor.mds.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 车型分类的页
 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
