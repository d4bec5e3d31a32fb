/*
 * Getter-only response item: one diagnose menu with its English and Chinese names and the
 * functions under it.
 */
package com.jallalor.mds.sdk.vin.bean;

import java.util.List;

/**
 * 版本查询的一项: 一个诊断菜单及其功能
 */
public class DsResourceFromDiagnose {
    private String diagnoseMenu;
    private String diagnoseMenuCn;
    /**
     * With no setter, this stays null unless filled from outside the class.
     */
    private List<DsResourceFromFunction> functions;

    public String getDiagnoseMenu() {
        return diagnoseMenu;
    }

    public String getDiagnoseMenuCn() {
        return diagnoseMenuCn;
    }

    public List<DsResourceFromFunction> getFunctions() {
        return functions;
    }
}
