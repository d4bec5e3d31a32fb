/*
 * Fills a ListView with MDSMenu captions using the holder pattern. A new row inflates the outline
 * layout and keeps its label and icon views in a MenuViewHolder stored as the view tag. A reused
 * row reads them back from the tag.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalor.mds.base.BaseListAdapter;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.xml.model.MDSMenu;

import java.util.List;

/**
 * 功能菜单列表适配器
 *
 */
public class MenuAdapter extends BaseListAdapter<MDSMenu, ListView> {
    private LayoutInflater inflater;
    private Context context;
    public MenuAdapter(Context context, List<? extends MDSMenu> data) {
        super(context, data);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder mViewHolder = null;
        if (convertView == null) {
            // With a null parent the layout's root layout parameters are not applied; the list
            // assigns its own.
            convertView = inflater.inflate(R.layout.outline, null);
            mViewHolder = new MenuViewHolder();
            mViewHolder.label = (TextView) convertView
                    .findViewById(R.id.tvFuncTionName);
            mViewHolder.icon = (ImageView) convertView.findViewById(R.id.icon1);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MenuViewHolder) convertView.getTag();
        }
        MDSMenu bean = list.get(position);
        // Left padding is set to 20 pixels on every bind, keeping the current top and bottom
        // padding.
        mViewHolder.icon.setPadding(20, mViewHolder.icon.getPaddingTop(), 0,
                mViewHolder.icon.getPaddingBottom());
        // A null item shows "=====", and a null caption shows the backup string, so the label
        // never keeps a reused row's old text.
        if (bean != null) {
            if(bean.getCaption() != null) {
                mViewHolder.label.setText(bean.getCaption());
            } else {
                mViewHolder.label.setText(context.getString(R.string.str_backup));
            }
        } else {
            mViewHolder.label.setText("=====");
        }
        return convertView;
    }

    class MenuViewHolder {
        TextView label;
        ImageView icon;
    }
}
