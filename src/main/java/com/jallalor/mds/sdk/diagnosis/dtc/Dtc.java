/*
 * An immutable value: both fields are set once in the constructor and never change.
 */
package com.jallalor.mds.sdk.diagnosis.dtc;

/**
 * 一个故障码与其说明
 */
public class Dtc {
    private final String code;
    private final String description;

    public Dtc(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }
}
