/*
 * ViewHolder that tags its item view with itself and looks up child views by id.
 */
package com.jallalor.mds.sdk.recyclerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 条目的 ViewHolder: 按 id 取其中的控件; 以 tag 挂在条目上
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        // BaseRecyclerAdapter.bindData relies on this tag to get the holder back from a bare item
        // view.
        itemView.setTag(this);
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    /**
     * The return type is inferred from the caller, so a view of another class throws
     * ClassCastException. An unknown id gives null.
     */
    public TextView getTextView(int id) {
        return itemView.findViewById(id);
    }

    public ImageView getImageView(int id) {
        return itemView.findViewById(id);
    }

    public ProgressBar getProgressBar(int id) {
        return itemView.findViewById(id);
    }
}
