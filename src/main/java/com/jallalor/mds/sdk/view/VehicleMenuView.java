/*
 * Callbacks for a view that shows menu loading and then receives the parsed menu list.
 */
package com.jallalor.mds.sdk.view;

import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.List;

public interface VehicleMenuView {
    void showMenuLoading();

    void onLoadMenuXmlDataResult(List<VehicleMenu> menuList);
}
