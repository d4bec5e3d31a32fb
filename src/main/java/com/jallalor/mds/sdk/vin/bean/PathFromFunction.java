/*
 * Binds DsFunctionFiles to path-library file info and active path versions.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * 一个诊断功能的路径库 (诊断基础库) 文件
 */
public class PathFromFunction extends DsFunctionFiles<DiagnosePathInfo, ActivePathVersion> {
    public static final Creator<PathFromFunction> CREATOR = creator(PathFromFunction.class);
}
