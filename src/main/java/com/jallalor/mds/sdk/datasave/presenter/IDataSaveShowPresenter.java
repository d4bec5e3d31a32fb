/*
 * Local folder browsing for the data page: the current list, the root state and the title text of
 * a folder.
 */
package com.jallalor.mds.sdk.datasave.presenter;

import com.jallalor.mds.sdk.datasave.model.DataSaveMenu;

import java.util.List;

public interface IDataSaveShowPresenter {
    List<DataSaveMenu> getDataMenuList();

    boolean ifCanClickOn(DataSaveMenu menu);

    boolean isbRootPath();

    void setbRootPath(boolean bRootPath);

    void setRootPath(String rootPath);

    void parseDataSaveMenuForPath(DataSaveMenu menu, boolean isLocal);

    String getSecondTitle(String menuName);
}
