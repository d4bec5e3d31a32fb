package com.jallalor.mds.sdk.recyclerview;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 以条目布局 id 建立的列表适配器, 子类由 RecyclerViewHolder 绑定数据
 */
public abstract class RecyclerListAdapter<T> extends BaseRecyclerAdapter<T> {
    protected final Context mContext;
    private final int layoutId;

    public RecyclerListAdapter(Context context, List<T> data, int layoutId) {
        super(context, data);
        mContext = context;
        this.layoutId = layoutId;
    }

    public abstract void bindViewHolder(RecyclerViewHolder holder, T model, int position);

    @Override
    protected int getLayoutId() {
        return layoutId;
    }

    @Override
    protected void bindData(View itemView, T item, int position) {
        bindViewHolder(new RecyclerViewHolder(itemView), item, position);
    }
}
