/*
 * Immutable pair of a diagnosis menu and one function within it, both given as strings at
 * construction.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * 功能菜单: 诊断菜单与其中的一个诊断功能
 */
public class DsHomeMenu {
    private final String diagnoseMenu;
    private final String diagnoseFunction;

    public DsHomeMenu(String diagnoseMenu, String diagnoseFunction) {
        this.diagnoseMenu = diagnoseMenu;
        this.diagnoseFunction = diagnoseFunction;
    }

    public String getDiagnoseMenu() {
        return diagnoseMenu;
    }

    public String getDiagnoseFunction() {
        return diagnoseFunction;
    }
}
