/*
 * Host side of the data page: the shown fragment registers itself, then pushes title, empty state,
 * action bar and count changes up to the host.
 */
package com.jallalor.mds.sdk.datasave.presenter;

import com.jallalor.mds.sdk.datasave.views.IDataSaveShowView;

/**
 * 数据资料页的宿主: 标题, 操作栏, 数量与无数据提示
 */
public interface IFragmentForDataInterChange {
    void registerForDataSaveShowFragment(IDataSaveShowView fragment);

    /**
     * @param level 1 目录, 2 文件列表 (标题为 secondTitle)
     */
    void updateManagerFragmentTitleView(int level, String secondTitle);

    void noDataManagerShow(boolean noData);

    void hideMangerOperateView();

    /**
     * The same pair of counts as IDataSaveShowTitleAdapterCallback, passed on to the host.
     */
    void updateChooseAllNums(int selectedNum, int totalSelected);

    void updateAllNums(int allNum);
}
