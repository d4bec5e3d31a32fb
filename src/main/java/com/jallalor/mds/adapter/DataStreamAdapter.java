/*
 * Binds DataStreamInfo items into two layouts: group headers (view type 0, where strID is "group")
 * and numbered value rows (view type 1). Group headers may add a note with the range and unit, and
 * a legend with the max, min and difference values when the label is "max_min". Value rows pick a
 * background from showNum and then check the value against the min and max limits. Because row
 * views are reused, every branch sets visibility and styling both ways, so that nothing is left
 * over from an earlier item.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.recyclerview.RecyclerListAdapter;
import com.jallalor.mds.sdk.recyclerview.RecyclerViewHolder;

import java.util.List;

/**
 * 数据流 适配器
 *
 */
public class DataStreamAdapter extends RecyclerListAdapter<DataStreamInfo> {

    public DataStreamAdapter(Context context, List<DataStreamInfo> data, int[] typeViews) {
        // typeViews is indexed by the view type from getItemViewType, so index 0 must be the group
        // layout and index 1 the child layout.
        super(context, data, typeViews);
    }

    /**
     * 分组与数据流项的布局为数据流页面的两种
     */
    public DataStreamAdapter(Context context, List<DataStreamInfo> data) {
        this(context, data, new int[]{R.layout.battery_pack_data_stream_group_item, R.layout.battery_pack_data_stream_child_item});
    }

    @Override
    public int getItemViewType(int position) {
        DataStreamInfo model = getItem(position);
        return model.getStrID().equals("group") ? 0 : 1;
    }

    @Override
    public void bindViewHolder(RecyclerViewHolder holder, DataStreamInfo model, int position) {
        if (getItemViewType(position) == 0) {
            if ("sum".equals(model.getType())) {
                // The literal text "null", in any case, is treated like an empty string, so it
                // never appears in the note.
                String range = !TextUtils.isEmpty(model.getValueRange()) && !model.getValueRange().equalsIgnoreCase("null") ?
                        model.getValueRange() : "";
                String unit = !TextUtils.isEmpty(model.getStrUnit()) && !model.getStrUnit().equalsIgnoreCase("null") ?
                        model.getStrUnit() : "";
                // With note "Voltage", range "3.0-4.2" and unit "V", this shows
                // "Voltage：3.0-4.2V".
                holder.getTextView(R.id.tvNote).setText(model.getNote() + "：" + range + unit);
                holder.getTextView(R.id.tvNote).setVisibility(View.VISIBLE);
            } else {
                // Hidden explicitly so that a reused header from a "sum" item does not keep its
                // note.
                holder.getTextView(R.id.tvNote).setVisibility(View.GONE);
            }


            if ("max_min".equals(model.getLabel())) {
                if (TextUtils.isEmpty(model.getShowNum())) {
                    holder.getTextView(R.id.tvCaption).setText(model.getStrCaption());
                } else {
                    // The unit and then the show number in parentheses follow the caption, for
                    // example "Cell voltageV(12)".
                    holder.getTextView(R.id.tvCaption).setText(model.getStrCaption() + model.getStrUnit() +
                            "(" + model.getShowNum() + ")");
                }

                holder.getView(R.id.viewColor).setVisibility(View.VISIBLE);

                // All three legend swatches use the same square size. setBounds is needed because
                // setCompoundDrawables draws nothing for a drawable with no bounds.
                int w = (int) mContext.getResources().getDimension(R.dimen.y25);
                int h = (int) mContext.getResources().getDimension(R.dimen.y25);

                Drawable maxDrawable = mContext.getResources().getDrawable(R.drawable.battery_data_stream_max_color);
                maxDrawable.setBounds(0, 0, w, h);
                holder.getTextView(R.id.tvMaxColor).setCompoundDrawables(maxDrawable, null, null, null);

                Drawable minDrawable = mContext.getResources().getDrawable(R.drawable.battery_data_stream_min_color);
                minDrawable.setBounds(0, 0, w, h);
                holder.getTextView(R.id.tvMinColor).setCompoundDrawables(minDrawable, null, null, null);

                Drawable abnormalDrawable = mContext.getResources().getDrawable(R.drawable.battery_data_stream_abnormal_color);
                abnormalDrawable.setBounds(0, 0, w, h);
                holder.getTextView(R.id.tvAbnormalColor).setCompoundDrawables(abnormalDrawable, null, null, null);

                holder.getView(R.id.viewTitle).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tvMaxValue).setText(mContext.getString(R.string.str_battery_data_high) + model.getStrMaxValue() + model.getStrUnit());
                holder.getTextView(R.id.tvMinValue).setText(mContext.getString(R.string.str_battery_data_low) + model.getStrMinValue() + model.getStrUnit());
                holder.getTextView(R.id.tvD_Value).setText(mContext.getString(R.string.str_battery_data_d_value) + model.getStrValue() + model.getStrUnit());
            } else {
                holder.getTextView(R.id.tvCaption).setText(model.getStrCaption());
                holder.getView(R.id.viewColor).setVisibility(View.GONE);
                // Hidden so that a reused header from a max_min item does not keep its legend and
                // value title.
                holder.getView(R.id.viewTitle).setVisibility(View.GONE);
            }

            // Every group header gets this left marker, 12 wide and 32 tall, whichever label
            // branch ran above.
            Drawable dr = mContext.getResources().getDrawable(R.drawable.battery_data_stream_label_left_drawable);
            dr.setBounds(0, 0, (int) mContext.getResources().getDimension(R.dimen.y12),
                    (int) mContext.getResources().getDimension(R.dimen.y32));
            holder.getTextView(R.id.tvCaption).setCompoundDrawables(dr, null, null, null);
        } else {
            // Child rows are numbered from intShowNum, for example "3.Cell voltage".
            holder.getTextView(R.id.tvCaption).setText(model.getIntShowNum() + "." + model.getStrCaption());
            holder.getTextView(R.id.tvValue).setText(model.getStrValue() + "  " + model.getStrUnit());

            // showNum marks the highest or lowest cell with "max" or "min". Any other value, null
            // included, gets the normal background.
            if ("max".equals(model.getShowNum())) {
                holder.getTextView(R.id.tvValue).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
                holder.getTextView(R.id.tvValue).setBackgroundResource(R.drawable.battery_data_stream_value_max_bg);
            } else if ("min".equals(model.getShowNum())) {
                holder.getTextView(R.id.tvValue).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
                holder.getTextView(R.id.tvValue).setBackgroundResource(R.drawable.battery_data_stream_value_min_bg);
            } else {
                holder.getTextView(R.id.tvValue).setTextColor(mContext.getResources().getColor(R.color.master_text_color));
                holder.getTextView(R.id.tvValue).setBackgroundResource(R.drawable.battery_data_stream_value_normal_bg);
            }

            // The range check runs only when both limits are present, and then overrides the
            // max/min styling above. It compares the values as numbers; a value or limit that is
            // not a number is not checked.
            if (!TextUtils.isEmpty(model.getStrMaxValue()) && !TextUtils.isEmpty(model.getStrMinValue())) {
                try {
                    // With value "4.5", max "4.2" and min "3.0", 4.5 > 4.2, so the row gets white
                    // text on the abnormal background. A value of "3.5" keeps the styling chosen
                    // above.
                    float value = Float.valueOf(model.getStrValue());
                    if (value > Float.valueOf(model.getStrMaxValue()) || value < Float.valueOf(model.getStrMinValue())) {
                        holder.getTextView(R.id.tvValue).setTextColor(mContext.getResources().getColor(R.color.white));
                        holder.getTextView(R.id.tvValue).setBackgroundResource(R.drawable.battery_data_stream_value_abnormal_bg);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
