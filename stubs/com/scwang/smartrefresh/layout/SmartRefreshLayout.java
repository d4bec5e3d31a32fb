package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (not served; 2.x is io.github.scwang90 in another package):
 * holds its content, and a pull (autoRefresh / autoLoadMore, what the gestures end in) tells the
 * listener when that pull is enabled and none is running; finishRefresh / finishLoadMore end it.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean running;
    private OnRefreshListener listener;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    public boolean autoRefresh() {
        if (!enableRefresh || running || listener == null) {
            return false;
        }
        running = true;
        listener.onRefresh(this);
        return true;
    }

    public boolean autoLoadMore() {
        if (!enableLoadMore || running || !(listener instanceof OnRefreshLoadMoreListener)) {
            return false;
        }
        running = true;
        ((OnRefreshLoadMoreListener) listener).onLoadMore(this);
        return true;
    }

    public void finishRefresh() {
        running = false;
    }

    public void finishLoadMore() {
        running = false;
    }
}
