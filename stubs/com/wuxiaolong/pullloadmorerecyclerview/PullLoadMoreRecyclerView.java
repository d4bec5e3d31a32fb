/*
 * Stacks the RecyclerView, given all the height left, above the footer text; one running flag
 * serves both pulls, so a loadMore made during a refresh is dropped until setPullLoadMoreCompleted
 * clears the flag.
 */
package com.wuxiaolong.pullloadmorerecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Stand-in for PullLoadMoreRecyclerView (no registry serves it): a RecyclerView with a footer
 * text; a pull (refresh / loadMore, what the gestures end in) tells the listener when that pull is
 * enabled and none is running; setPullLoadMoreCompleted ends it.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {
    private final RecyclerView recyclerView;
    private final TextView footerView;
    private boolean pullRefreshEnable = true;
    private boolean pushRefreshEnable = true;
    private boolean running;
    private PullLoadMoreListener listener;

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        recyclerView = new RecyclerView(context);
        footerView = new TextView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerView);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setStaggeredGridLayout(int spanCount) {
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
    }

    public void setFooterViewText(CharSequence text) {
        footerView.setText(text);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPushRefreshEnable(boolean enable) {
        pushRefreshEnable = enable;
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return running;
    }

    public void refresh() {
        if (pullRefreshEnable && !running && listener != null) {
            running = true;
            listener.onRefresh();
        }
    }

    public void loadMore() {
        if (pushRefreshEnable && !running && listener != null) {
            running = true;
            listener.onLoadMore();
        }
    }

    public void setPullLoadMoreCompleted() {
        running = false;
    }
}
