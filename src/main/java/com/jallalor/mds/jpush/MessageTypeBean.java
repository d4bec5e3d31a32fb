/*
 * Read-only holder of a message type's numeric id and display name.
 */
package com.jallalor.mds.jpush;

/**
 * 消息类型: 消息中心的一个标签
 */
public class MessageTypeBean {
    private int id;
    private String typeName;

    public int getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }
}
