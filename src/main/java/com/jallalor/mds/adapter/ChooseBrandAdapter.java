/*
 * Extends VehicleMenuAdapter with a layout chosen by the caller and a single selected position.
 * bindData hides empty filler items, lets the parent bind the rest, then fades items without
 * permission and highlights the selected one. setMenuPath swaps the root path after construction.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.jallalor.mds.novel.VehicleMenuAdapter;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.List;

/**
 * 品牌格: 首页车型格的样式 (图标取自菜单目录), 另有选中项; 没有权限的品牌变淡, 补位的空项留空
 */
public class ChooseBrandAdapter extends VehicleMenuAdapter {
    private final int layoutId;
    /**
     * -1 matches no position, so no item is highlighted.
     */
    private int selection = -1;

    public ChooseBrandAdapter(Context context, List<VehicleMenu> datas, String menuPath, int layoutId, boolean isSearch, boolean isDefault) {
        super(context, datas, menuPath);
        this.layoutId = layoutId;
    }

    public void setMenuPath(String menuPath) {
        setRootPath(menuPath);
    }

    public void setSelection(int position) {
        selection = position;
    }

    /**
     * 恢复默认样式时不再有选中项
     */
    public void setDefault(boolean isDefault) {
        if (isDefault) {
            selection = -1;
        }
    }

    /**
     * 索引字母的第一个车型, 没有时为 -1
     */
    public int getPositionForSection(char section) {
        for (int i = 0; i < datas.size(); i++) {
            // Compares only the first character of the sort letter, so a sort letter of "B"
            // matches section 'B'; each sort letter must be non-empty.
            if (datas.get(i).getSortLetter().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected int getLayoutId() {
        return layoutId;
    }

    @Override
    protected void bindData(View itemView, VehicleMenu item, int position) {
        // INVISIBLE keeps the empty cell's space in the grid, unlike GONE.
        itemView.setVisibility(item.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        if (item.isEmpty()) {
            return;
        }
        super.bindData(itemView, item, position);
        itemView.setAlpha(item.isHavePermission() ? 1f : 0.4f);
        // Sets the background on every bind, so a recycled view does not keep a highlight from
        // another position.
        itemView.setBackgroundColor(position == selection ? Color.rgb(0xBB, 0xDE, 0xFB) : Color.TRANSPARENT);
    }
}
