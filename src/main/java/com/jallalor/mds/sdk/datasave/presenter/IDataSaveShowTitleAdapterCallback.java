/*
 * A single callback for changes in the data list's selection count.
 */
package com.jallalor.mds.sdk.datasave.presenter;

/**
 * 列表的选择变化: 选中数与可选总数
 */
public interface IDataSaveShowTitleAdapterCallback {
    void updateChooseAllNums(int selectedNum, int totalSelected);
}
