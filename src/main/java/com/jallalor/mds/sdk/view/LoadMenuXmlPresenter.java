package com.jallalor.mds.sdk.view;

/**
 * 车型选择页收菜单的一面, 即 VehicleMenuView
 */
public interface LoadMenuXmlPresenter extends VehicleMenuView {
}
