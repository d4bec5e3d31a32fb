/*
 * Read-only bean with no setters, filled by GsonUtils when CheckActivePathVersion parses the
 * /path/version reply into a list of these.
 */
package com.jallalor.mds.sdk.vin.bean;

import java.util.List;

/**
 * 路径库版本查询的一项: 一个诊断菜单及其功能
 */
public class PathFromDiagnose {
    private String diagnoseMenu;
    private String diagnoseMenuCn;
    private List<PathFromFunction> functions;

    public String getDiagnoseMenu() {
        return diagnoseMenu;
    }

    public String getDiagnoseMenuCn() {
        return diagnoseMenuCn;
    }

    public List<PathFromFunction> getFunctions() {
        return functions;
    }
}
