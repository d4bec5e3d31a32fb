/*
 * Lists data entries with an optional check box on each file and keeps the selection in a boolean
 * array indexed by list position. Every method that changes the data or hides the boxes replaces
 * that array with an all-false one sized to the current list. choosePosition and setAllCheckBox
 * change the selection, then notifyChosen reports the selected count and a total to the callback
 * and redraws. getChooseList and notifyItemRemoved read the array back into menu entries.
 */
package com.jallalor.mds.datasave.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.datasave.model.DataSaveMenu;
import com.jallalor.mds.sdk.datasave.presenter.IDataSaveShowTitleAdapterCallback;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.recyclerview.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据资料的文件列表; 选择模式下文件 (类型 1) 可勾选, 勾选变化告知回调
 */
public class DataSaveShowTitleAdapter extends BaseRecyclerAdapter<DataSaveMenu> {
    private final IDataSaveShowTitleAdapterCallback callback;
    private boolean bCheckBoxShow;
    /**
     * Starts empty, so it must be resized by setbCheckBoxShow(false), setDataService,
     * notifyDataChanged or notifyItemRemoved before positions can be toggled.
     */
    private boolean[] checked = new boolean[0];

    public DataSaveShowTitleAdapter(Activity activity, List<DataSaveMenu> menus, IDataSaveShowTitleAdapterCallback callback) {
        super(activity, menus, R.layout.item_data_save_title);
        this.callback = callback;
    }

    public void setOnItemClickListener(OnItemEventListener listener) {
        setItemEventListener(listener);
    }

    @Override
    public void bindViewHolder(RecyclerViewHolder holder, DataSaveMenu menu, int position) {
        holder.getTextView(R.id.tvDataSaveName).setText(menu.getMenuName());
        holder.itemView.setActivated(!menu.isFile());
        CheckBox checkBox = (CheckBox) holder.getView(R.id.cbDataSave);
        checkBox.setVisibility(bCheckBoxShow && menu.isFile() ? View.VISIBLE : View.GONE);
        // The bounds check lets binding work while the array is shorter than the list, for example
        // the initial empty array; such positions show unchecked.
        checkBox.setChecked(position < checked.length && checked[position]);
    }

    public boolean getCheckBoxStatus() {
        return bCheckBoxShow;
    }

    public boolean[] getbCheckBoxStatus() {
        return checked;
    }

    public void setbCheckBoxShow(boolean show) {
        bCheckBoxShow = show;
        if (!show) {
            // Hiding the boxes drops every selection. Showing them keeps the current array.
            checked = new boolean[datas.size()];
        }
        notifyDataSetChanged();
    }

    /**
     * 列表为服务器数据时, 之前的勾选作废
     */
    public void setDataService(boolean isService) {
        // Selections are discarded by reallocating the array to the current list size, whatever
        // isService is. No redraw is requested here.
        checked = new boolean[datas.size()];
    }

    public void choosePosition(int position) {
        if (datas.get(position).isFile()) {
            // Only files toggle. Clicking a directory changes nothing and fires no callback.
            checked[position] = !checked[position];
            notifyChosen();
        }
    }

    public void setAllCheckBox(boolean all) {
        for (int i = 0; i < checked.length; i++) {
            // Select-all marks files only, and passing false clears every entry. Either way the
            // loop covers only the array's length.
            checked[i] = all && datas.get(i).isFile();
        }
        notifyChosen();
    }

    public List<DataSaveMenu> getChooseList() {
        List<DataSaveMenu> chosen = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                chosen.add(datas.get(i));
            }
        }
        return chosen;
    }

    /**
     * 从列表中移除勾选的项
     *
     * @return 移除的项
     */
    public List<DataSaveMenu> notifyItemRemoved() {
        List<DataSaveMenu> chosen = getChooseList();
        // removeAll matches by equals, so every list entry equal to a chosen one is removed. The
        // selection is then reset to the new size, and no redraw is requested here.
        datas.removeAll(chosen);
        checked = new boolean[datas.size()];
        return chosen;
    }

    /**
     * 列表内容变了: 勾选随之清空
     */
    public void notifyDataChanged() {
        checked = new boolean[datas.size()];
        notifyDataSetChanged();
    }

    private void notifyChosen() {
        int total = 0;
        for (DataSaveMenu menu : datas) {
            // The total is the sum of getMenuType over all items, not a plain item count. Under
            // the class comment's type 1 for files, three files and two other entries would give 3
            // only if those other entries are type 0.
            total += menu.getMenuType();
        }
        callback.updateChooseAllNums(getChooseList().size(), total);
        notifyDataSetChanged();
    }
}
