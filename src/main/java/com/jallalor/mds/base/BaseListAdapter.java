/*
 * Base list adapter: the count, items and ids all come from the list passed in, and subclasses
 * supply the row views.
 */
package com.jallalor.mds.base;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器: 条目为 list 中的数据, V 为所在的列表视图
 */
public abstract class BaseListAdapter<T, V extends AbsListView> extends BaseAdapter {
    /**
     * The list is kept by reference, so outside changes show after notifyDataSetChanged.
     */
    protected final List<? extends T> list;

    public BaseListAdapter(Context context, List<? extends T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids move when items are inserted or removed.
        return position;
    }
}
