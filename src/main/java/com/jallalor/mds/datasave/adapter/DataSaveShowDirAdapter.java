/*
 * Binds each DataSaveMenu of the directory grid to an item_data_save_dir cell, showing its name.
 * The base adapter holds the context, the list and the layout, and calls bindViewHolder for each
 * visible position.
 */
package com.jallalor.mds.datasave.adapter;

import android.content.Context;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.datasave.model.DataSaveMenu;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.recyclerview.RecyclerViewHolder;

import java.util.List;

/**
 * 数据资料的一级目录 (网格)
 */
public class DataSaveShowDirAdapter extends BaseRecyclerAdapter<DataSaveMenu> {
    public DataSaveShowDirAdapter(Context context, List<DataSaveMenu> menus) {
        super(context, menus, R.layout.item_data_save_dir);
    }

    @Override
    public void bindViewHolder(RecyclerViewHolder holder, DataSaveMenu menu, int position) {
        holder.getTextView(R.id.tvDataSaveName).setText(menu.getMenuName());
        // Entries that are not files are marked activated, so the item layout's state styling can
        // set directories apart from files.
        holder.itemView.setActivated(!menu.isFile());
    }
}
