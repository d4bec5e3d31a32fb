/*
 * Generic base for one diagnose function that is carried as parcelable JSON. It holds English and
 * Chinese names for the function and its menu, a list of files of type F, and already-downloaded
 * versions of type V. Subclasses fix F and V; DsResourceFromFunction, for example, uses
 * VehicleData and DsResourceVersion.
 */
package com.jallalor.mds.sdk.vin.bean;

import java.util.List;

/**
 * 一个诊断功能 (属于一个诊断菜单) 的文件 F 与已下载的版本 V
 */
public abstract class DsFunctionFiles<F, V> extends JsonParcelable {
    private String diagnoseMenu;
    private String diagnoseMenuCn;
    private String diagnoseFunction;
    private String diagnoseFunctionCn;
    /**
     * Both lists start null and are stored and returned by reference, so readers must handle null
     * before iterating.
     */
    private List<F> files;
    private List<V> alreadyDownload;

    public String getDiagnoseMenu() {
        return diagnoseMenu;
    }

    public void setDiagnoseMenu(String diagnoseMenu) {
        this.diagnoseMenu = diagnoseMenu;
    }

    public String getDiagnoseMenuCn() {
        return diagnoseMenuCn;
    }

    public void setDiagnoseMenuCn(String diagnoseMenuCn) {
        this.diagnoseMenuCn = diagnoseMenuCn;
    }

    public String getDiagnoseFunction() {
        return diagnoseFunction;
    }

    public void setDiagnoseFunction(String diagnoseFunction) {
        this.diagnoseFunction = diagnoseFunction;
    }

    public String getDiagnoseFunctionCn() {
        return diagnoseFunctionCn;
    }

    public void setDiagnoseFunctionCn(String diagnoseFunctionCn) {
        this.diagnoseFunctionCn = diagnoseFunctionCn;
    }

    public List<F> getFiles() {
        return files;
    }

    public void setFiles(List<F> files) {
        this.files = files;
    }

    public List<V> getAlreadyDownload() {
        return alreadyDownload;
    }

    public void setAlreadyDownload(List<V> alreadyDownload) {
        this.alreadyDownload = alreadyDownload;
    }
}
