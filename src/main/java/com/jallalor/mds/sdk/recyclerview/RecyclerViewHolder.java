package com.jallalor.mds.sdk.recyclerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 条目视图, 按 id 取其中的视图
 */
public class RecyclerViewHolder {
    private final View itemView;

    public RecyclerViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    public TextView getTextView(int id) {
        return itemView.findViewById(id);
    }

    public ImageView getImageView(int id) {
        return itemView.findViewById(id);
    }
}
