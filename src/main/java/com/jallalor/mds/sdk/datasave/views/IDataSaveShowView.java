/*
 * The data list page as its host and presenter see it: list reset, the three file actions, the
 * checked paths, the loading state, and switching between local and server data.
 */
package com.jallalor.mds.sdk.datasave.views;

import android.app.Activity;

import com.jallalor.mds.sdk.datasave.model.DataSaveMenu;

import java.util.ArrayList;

/**
 * 数据资料页: 宿主页面的操作栏与展示器调用它
 */
public interface IDataSaveShowView {
    /**
     * Empties the shown list, for example before other data is loaded.
     */
    void clearList();

    void deleteDatasView();

    void downLoadServerDatasView();

    void upLoadLocalDatasView();

    /**
     * @return 选中的文件路径, 未选中时为 null
     */
    ArrayList<String> getAttachmentList();

    Activity getDataSaveShowFragmentActivity();

    /**
     * @return 根路径中 "MDS" 之前的部分
     */
    String getSystemPath();

    void showLoading();

    void hideLoading();

    void setPath(String path);

    void updateDataLocalOrService(boolean isService);

    void updateCheckBoxViewStatus(boolean isCheckBoxShow);

    void updateCheckBoxAllViewStatus(boolean isCheckAllBox);

    /**
     * Shows the folder given by menu; isLocal tells whether it lies on the device or on the
     * server.
     */
    void updateDataLocal(DataSaveMenu menu, boolean isLocal);

    void updateAllNums(int allNum);
}
