/*
 * Carries the same four fields as a downloaded resource version, passing them unchanged to the
 * parent constructor.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * 生效的路径库文件版本, 字段同已下载的诊断资源
 */
public class ActivePathVersion extends DsResourceVersion {
    public ActivePathVersion(String name, String version, String functionCn, String diagnoseCn) {
        super(name, version, functionCn, diagnoseCn);
    }
}
