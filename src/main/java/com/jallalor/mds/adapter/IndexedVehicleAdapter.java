/*
 * Lists brands grouped by first letter, showing the letter only on the first row of each group;
 * getPositionForSection finds that row with a linear scan.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.httpbean.VehicleBean;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * 按首字母分组的品牌列表: 每组第一行显示字母
 */
public class IndexedVehicleAdapter extends BaseRecyclerAdapter<VehicleBean> {

    public IndexedVehicleAdapter(Context context, List<VehicleBean> datas) {
        super(context, datas);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_indexed_vehicle;
    }

    @Override
    protected void bindData(View itemView, VehicleBean item, int position) {
        TextView letter = itemView.findViewById(R.id.tv_letter);
        letter.setText(item.getFirstLetter());
        // For rows with letters A, A, B, rows 0 and 2 show their letter and row 1 hides it; each
        // bind rescans the list.
        letter.setVisibility(position == getPositionForSection(item.getFirstLetter().charAt(0)) ? View.VISIBLE : View.GONE);
        ((TextView) itemView.findViewById(R.id.tv_vehicle_name)).setText(item.getNewCn());
    }

    /**
     * 首字母为 section 的第一行, 没有时为 -1
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < datas.size(); i++) {
            // Uses the first character only, so every first letter must be non-empty.
            if (datas.get(i).getFirstLetter().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
