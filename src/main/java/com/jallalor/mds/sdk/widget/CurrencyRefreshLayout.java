/*
 * A pull-down refresh and pull-up load-more layout that only passes its XML attributes to its
 * parent.
 */
package com.jallalor.mds.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * 下拉刷新, 上拉加载更多
 */
public class CurrencyRefreshLayout extends SmartRefreshLayout {
    public CurrencyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
