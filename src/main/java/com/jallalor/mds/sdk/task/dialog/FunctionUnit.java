/*
 * Immutable holder for one function's string identifier, set once in the constructor.
 */
package com.jallalor.mds.sdk.task.dialog;

/**
 * 功能文件中的一个功能, 由引擎按编号执行
 */
public class FunctionUnit {
    private final String strID;

    public FunctionUnit(String strID) {
        this.strID = strID;
    }

    public String getStrID() {
        return strID;
    }
}
