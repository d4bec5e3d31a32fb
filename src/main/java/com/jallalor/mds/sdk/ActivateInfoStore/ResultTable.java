/*
 * Holds engine output as a Vector of strings; callers get the live vector itself and add to or
 * read from it directly.
 */
package com.jallalor.mds.sdk.ActivateInfoStore;

import java.util.Vector;

/**
 * 引擎一次执行的结果表: 每项为一个参数 (ParamInfo 的文字形式)
 */
public class ResultTable {
    private final Vector<String> vectorValue = new Vector<>();

    public Vector<String> getVectorValue() {
        return vectorValue;
    }
}
