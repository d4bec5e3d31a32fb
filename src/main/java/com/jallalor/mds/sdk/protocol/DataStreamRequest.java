/*
 * Mutable holder for the user's answer or a data-stream request, with no checks on its values. The
 * numbers default to 0 and the strings to null.
 */
package com.jallalor.mds.sdk.protocol;

import java.util.Vector;

/**
 * 用户对引擎提示的回答: 提示的类型与标签, 以及所按的按钮 (YES, NO, OK, CANCEL);
 * 或数据流的请求: 模式, 会话与要读的数据流编号
 */
public class DataStreamRequest {
    private int type;
    private String label;
    private int mode;
    private String sessionKey;
    /**
     * Both vectors start empty, so their getters return null only after setIds(null). vectorValue
     * can be filled only through the vector its getter returns.
     */
    private Vector<String> ids = new Vector<>();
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

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public Vector<String> getIds() {
        return ids;
    }

    public void setIds(Vector<String> ids) {
        this.ids = ids;
    }
}
