/*
 * Lets a function menu screen show loading, replace its tree items, or show the items under a
 * title.
 */
package com.jallalor.mds.sdk.diagnosis.menu;

import java.util.List;

public interface IFunctionMenuView {
    void showLoading();

    void updateMenuItems(List<TreeElement> treeElements);

    void showMenuItemsWithTitle(List<TreeElement> treeElements, String title);
}
