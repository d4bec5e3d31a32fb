/*
 * Adapter that picks its layout by view type: type i inflates typeViews[i], and typeViews[0] also
 * serves as the base layout id. Making bindViewHolder abstract forces each subclass to bind its
 * items.
 */
package com.jallalor.mds.sdk.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 按条目类型取布局的列表适配器: 类型 i 的条目用 typeViews[i]; 子类以 RecyclerViewHolder 绑定数据
 */
public abstract class RecyclerListAdapter<T> extends BaseRecyclerAdapter<T> {
    protected final Context mContext;
    private final int[] typeViews;

    public RecyclerListAdapter(Context context, List<T> data, int[] typeViews) {
        // An empty array throws ArrayIndexOutOfBoundsException here.
        super(context, data, typeViews[0]);
        this.mContext = context;
        this.typeViews = typeViews;
    }

    public RecyclerListAdapter(Context context, List<T> data, int typeView) {
        // With a single layout, wraps it as a one-element array so type 0 maps to it.
        this(context, data, new int[]{typeView});
    }

    public abstract void bindViewHolder(RecyclerViewHolder holder, T model, int position);

    public T getItem(int position) {
        return datas.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The default getItemViewType is 0. A subclass that returns a type at or past
        // typeViews.length throws ArrayIndexOutOfBoundsException.
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(typeViews[viewType], parent, false));
    }
}
