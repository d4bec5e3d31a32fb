/*
 * Shows each RouteMenuTable as a brand row, with its Chinese brand name and a logo image loaded
 * from a file by Glide. The base RecyclerListAdapter calls bindViewHolder for each position, and
 * that sets the row background through applyRowBackground, then the name, then the logo.
 * remainingHighlights is a counter shared across binds, so the background that is picked depends
 * on the order in which rows are bound.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.recyclerview.RecyclerListAdapter;
import com.jallalor.mds.sdk.recyclerview.RecyclerViewHolder;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;

import java.io.File;
import java.util.List;

public class BrandAdapter extends RecyclerListAdapter<RouteMenuTable> {

    //剩余高亮行数 -1:不高亮
    private int remainingHighlights = -1;

    public BrandAdapter(Context context, List<RouteMenuTable> data, int typeView) {
        super(context, data, typeView);
    }

    /**
     * True for positions 4, 12, 20 and so on: the position is a multiple of 4 and position/4 is
     * odd (4/4=1 is odd, while 8/4=2 is even).
     */
    private boolean isHighlightRow(int position) {
        return position % 4 == 0 && position/4%2 != 0;
    }

    private void applyRowBackground(int position, ConstraintLayout cl) {
        // 未在计数时：若当前行或前第三行为高亮行，则设 remaining=3
        if (remainingHighlights < 0) {
            // Positions 0 to 3 never start a run because nextPos must be positive. Binding 4, 5,
            // 6, 7 in order starts a run at 4 with a count of 3, which goes down 2, 1, 0 and
            // reaches -1 at 7.
            int nextPos = position - 3;
            if (nextPos > 0 && (isHighlightRow(nextPos) || isHighlightRow(position))) {
                remainingHighlights = 3;
            }
        }
        if (remainingHighlights >= 0) {
            cl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            remainingHighlights--;
        } else {
            cl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
    }

    @Override
    public void setItemEventListener(BaseRecyclerAdapter.OnItemEventListener listener) {
        super.setItemEventListener(listener);
    }

    @Override
    public void bindViewHolder(RecyclerViewHolder holder, RouteMenuTable model, int position) {
        ConstraintLayout contentLayout = (ConstraintLayout) holder.getView(R.id.select_brand_list_cl);
        TextView nameTv = holder.getTextView(R.id.brand_name_tv);
        ImageView brandImg = holder.getImageView(R.id.brand_logo_iv);

        applyRowBackground(position, contentLayout);

        String brandName = model.getCnBrand();
        // An empty or null brand name shows the generic "other" string instead.
        nameTv.setText(TextUtils.isEmpty(brandName) ? mContext.getString(R.string.str_other) : brandName);

        try {
            RequestOptions imageOptions = new RequestOptions().placeholder(R.drawable.car_auto)
                    .error(R.drawable.car_auto)
                    .fallback(R.drawable.car_auto);
            // If getIconPath is null, new File throws, and the catch keeps the row bound without a
            // logo.
            Glide.with(mContext).load(new File(model.getIconPath())).apply(imageOptions).into(brandImg);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
