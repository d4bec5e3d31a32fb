/*
 * Shows the name of each car-info entry in the item_vehicle_type layout.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.httpbean.CarInfoBeanRsp;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * 车辆类型列表
 */
public class VehicleAdapter extends BaseRecyclerAdapter<CarInfoBeanRsp.CarInfoBean> {

    public VehicleAdapter(Context context, List<CarInfoBeanRsp.CarInfoBean> datas) {
        super(context, datas);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_vehicle_type;
    }

    @Override
    protected void bindData(View itemView, CarInfoBeanRsp.CarInfoBean item, int position) {
        ((TextView) itemView.findViewById(R.id.tv_vehicle_name)).setText(item.getName());
    }
}
