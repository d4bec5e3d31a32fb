/*
 * Binds each setting's name; the check box appears only on switch rows and shows the selected
 * state.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.recyclerview.RecyclerViewHolder;
import com.jallalor.mds.sdk.vin.bean.DsSpecialSettingInfo;

import java.util.List;

/**
 * 升级设置的各行; 开关行显示其勾选
 */
public class SpecialSettingAdapter extends BaseRecyclerAdapter<DsSpecialSettingInfo> {
    public SpecialSettingAdapter(Context context, List<DsSpecialSettingInfo> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void bindViewHolder(RecyclerViewHolder holder, DsSpecialSettingInfo info, int position) {
        holder.getTextView(R.id.tvSettingName).setText(info.getName());
        CheckBox tick = (CheckBox) holder.getView(R.id.cbSettingSelected);
        tick.setVisibility(info.isSwitch() ? View.VISIBLE : View.GONE);
        // Set even while the box is hidden, so a recycled row does not keep the tick from another
        // row.
        tick.setChecked(info.isSelected());
    }
}
