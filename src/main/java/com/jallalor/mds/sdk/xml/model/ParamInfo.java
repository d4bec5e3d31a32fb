/*
 * Holds one parameter for the diagnosis engine: its type, its value and its mode.
 */
package com.jallalor.mds.sdk.xml.model;

/**
 * 交给诊断引擎的参数: 类型 5 的参数带值
 */
public class ParamInfo {
    private int type;
    private String value;
    private String mode;

    public ParamInfo(int type, String value, String mode) {
        this.type = type;
        this.value = value;
        this.mode = mode;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getMode() {
        return mode;
    }
}
