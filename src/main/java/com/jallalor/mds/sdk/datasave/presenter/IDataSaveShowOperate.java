/*
 * Contract for data operations: one of the two dataOperate calls sets the work, and run carries it
 * out and reports through the result listener.
 */
package com.jallalor.mds.sdk.datasave.presenter;

import com.jallalor.mds.sdk.datasave.model.DataSaveMenu;

import java.util.List;

/**
 * 在线程中执行设定的操作: 0 删除本地, 1 删除服务器, 2 上传, 4 加载更多, 5 刷新服务器列表, 6 下载
 */
public interface IDataSaveShowOperate extends Runnable {
    /**
     * 对列表中选中的文件执行操作
     */
    void dataOperate(boolean[] checked, List<DataSaveMenu> menus, int operateType);

    /**
     * 读取服务器上该目录的数据
     */
    void dataOperate(String path, boolean isPullRefresh, int operateType);

    /**
     * Server entries gathered by the list operations.
     */
    List<DataSaveMenu> getServiceMenuList();
}
