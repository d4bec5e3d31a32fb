/*
 * A RecyclerView adapter with an optional single header at position 0, which shifts every bean row
 * down by one. View type 0 is the header and type 1 is a bean row. Beans of type 1 are group rows
 * that show the name with their count in full-width parentheses; all other beans show their clear
 * status.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.model.ClearDtcBean;

import java.util.List;

/**
 * 清码列表: 可加一个头部; 分组行显示名称与其系统数, 系统行显示名称与清码状态
 */
public class ClearDtcAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Picked by the ordinal of the clear result; for example, ordinal 2 gives the success text.
     */
    private static final int[] STATUS = {R.string.str_clear_dtc_wait, R.string.str_clear_dtc_clearing,
            R.string.str_clear_dtc_success, R.string.str_clear_dtc_failture};
    private final Context context;
    private final List<ClearDtcBean> beans;
    private View headerView;

    public ClearDtcAdapter(Context context, List<ClearDtcBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    public void addHeaderView(View headerView) {
        this.headerView = headerView;
        // A full refresh, because the header adds a row at the top and moves every other position.
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 reuses the supplied header view instead of inflating a layout.
        View view = viewType == 0 ? headerView : LayoutInflater.from(context).inflate(R.layout.item_clear_dtc, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position < headerCount()) {
            return;
        }
        // Removes the header offset; with a header present, position 1 maps to bean 0.
        ClearDtcBean bean = beans.get(position - headerCount());
        TextView name = holder.itemView.findViewById(R.id.tv_system_name);
        TextView status = holder.itemView.findViewById(R.id.tv_clear_status);
        if (bean.getType() == 1) {
            // For example, name "Engine" with 3 gives "Engine（3）", and the status text is cleared
            // for a recycled view.
            name.setText(bean.getSystemName() + "（" + bean.getDtcNumber() + "）");
            status.setText("");
        } else {
            name.setText(bean.getSystemName());
            status.setText(STATUS[bean.getClearResult().ordinal()]);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the bean count when a header is set.
        return beans.size() + headerCount();
    }
}
