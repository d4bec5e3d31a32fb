/*
 * Binds each check item to one row of item_check_item, showing its name, its fee formatted through
 * sp_fee and a state label. A row is tinted color_FFAC0F while its item is selected and is
 * transparent otherwise. setData replaces the whole list and redraws every row.
 */
package com.jallalor.mds.scanphone.adapter;

import android.content.Context;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.recyclerview.RecyclerViewHolder;
import com.jallalor.mds.sdk.scanPhone.bean.CheckItemInfo;

import java.util.List;

/**
 * 订单的检测项: 名称, 费用, 状态; 选中的项 (要支付) 有底色
 */
public class CheckItemAdapter extends BaseRecyclerAdapter<CheckItemInfo> {
    /**
     * Indexed directly by getState(): state 1 shows sp_state_untested, 2 sp_state_unpaid and 3
     * sp_state_done; a state outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] STATES = {0, R.string.sp_state_untested, R.string.sp_state_unpaid, R.string.sp_state_done};

    public CheckItemAdapter(Context context, List<CheckItemInfo> items) {
        super(context, items, R.layout.item_check_item);
    }

    public void setData(List<CheckItemInfo> items) {
        // The list is cleared and refilled in place rather than swapped, so the adapter keeps the
        // list object it was built with; a null items argument throws in addAll.
        datas.clear();
        datas.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void bindViewHolder(RecyclerViewHolder holder, CheckItemInfo item, int position) {
        holder.getTextView(R.id.tvCheckName).setText(item.getCheckTypeStr());
        holder.getTextView(R.id.tvCheckFee).setText(context.getString(R.string.sp_fee, item.getFee()));
        holder.getTextView(R.id.tvCheckState).setText(STATES[item.getState()]);
        holder.itemView.setBackgroundResource(item.isSelect() ? R.color.color_FFAC0F : R.color.transparent);
    }
}
