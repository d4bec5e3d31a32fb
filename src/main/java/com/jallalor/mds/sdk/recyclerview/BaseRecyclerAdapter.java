/*
 * RecyclerView adapter base over a caller-owned list. onCreateViewHolder inflates getLayoutId()
 * into a RecyclerViewHolder, and onBindViewHolder calls bindData, which by default finds that
 * holder through the view tag and calls bindViewHolder. Clicks and long clicks go to one optional
 * listener, which can be set at any time because it is read when the click happens.
 */
package com.jallalor.mds.sdk.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 列表适配器: 子类给出条目布局并绑定数据 (bindData 或 bindViewHolder), 点击交给 OnItemEventListener
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final Context context;
    protected final List<T> datas;
    private OnItemEventListener itemEventListener;
    /**
     * This stays 0 with the two-argument constructor, so such subclasses must override getLayoutId
     * or onCreateViewHolder.
     */
    private int layoutId;

    public interface OnItemEventListener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    public BaseRecyclerAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * @param layoutId 条目布局; 子类以 bindViewHolder 绑定数据
     */
    public BaseRecyclerAdapter(Context context, List<T> datas, int layoutId) {
        this(context, datas);
        this.layoutId = layoutId;
    }

    protected int getLayoutId() {
        return layoutId;
    }

    protected void bindData(View itemView, T item, int position) {
        // The cast works because each RecyclerViewHolder puts itself as its item view's tag. A
        // view from elsewhere with no such tag would fail here.
        bindViewHolder((RecyclerViewHolder) itemView.getTag(), item, position);
    }

    /**
     * This does nothing by default, so a subclass must override this method or bindData to show
     * anything.
     */
    public void bindViewHolder(RecyclerViewHolder holder, T item, int position) {
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setItemEventListener(OnItemEventListener itemEventListener) {
        this.itemEventListener = itemEventListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder is always a RecyclerViewHolder, which makes the cast in bindData hold.
        return new RecyclerViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        bindData(holder.itemView, datas.get(position), position);
        holder.itemView.setOnClickListener(v -> {
            if (itemEventListener != null) {
                // The position is read at click time, not captured at bind time, so a moved item
                // reports its current place. A removed item reports -1 (NO_POSITION).
                itemEventListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        // Without a listener this returns false, so the long click is not consumed.
        holder.itemView.setOnLongClickListener(v -> itemEventListener != null
                && itemEventListener.onItemLongClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // This counts the shared list, so changes to it must be followed by the matching notify
        // call.
        return datas.size();
    }
}
