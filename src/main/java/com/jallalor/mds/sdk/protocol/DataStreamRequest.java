package com.jallalor.mds.sdk.protocol;

import java.util.Vector;

/**
 * 用户对引擎提示的回答: 提示的类型与标签, 以及所按的按钮 (YES, NO, OK, CANCEL)
 */
public class DataStreamRequest {
    private int type;
    private String label;
    private Vector<String> vectorValue = new Vector<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Vector<String> getVectorValue() {
        return vectorValue;
    }
}
