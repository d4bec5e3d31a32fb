/*
 * Immutable record of a downloaded resource: file name, version string, and the Chinese names of
 * its function and menu. All four are fixed by the constructor, and ActivePathVersion reuses them
 * unchanged.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * 已下载的诊断资源: 文件名 (车型号) 与版本, 所属功能与菜单的中文名
 */
public class DsResourceVersion {
    private final String name;
    private final String version;
    private final String functionCn;
    private final String diagnoseCn;

    /**
     * Values are stored as given, so a null argument is returned later by its getter.
     */
    public DsResourceVersion(String name, String version, String functionCn, String diagnoseCn) {
        this.name = name;
        this.version = version;
        this.functionCn = functionCn;
        this.diagnoseCn = diagnoseCn;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getFunctionCn() {
        return functionCn;
    }

    public String getDiagnoseCn() {
        return diagnoseCn;
    }
}
