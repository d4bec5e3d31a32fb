/*
 * Immutable record of a tag, a message and a numeric source, set once in the constructor and with
 * no getters.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * 上报给心跳服务的诊断状态内容
 */
public class DsStateContent {
    private final String tag;
    private final String msg;
    private final int source;

    public DsStateContent(String tag, String msg, int source) {
        this.tag = tag;
        this.msg = msg;
        this.source = source;
    }
}
