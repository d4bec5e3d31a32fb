package com.jallalor.mds.sdk.eol;

/**
 * 消息中心页面: 收到消息类型、消息列表与未读数量
 */
public interface MessageCenterView {
    void onRequestFailed(String msg);

    void onMessageTypesLoaded(String jsonResponse);

    /**
     * @param jsonResponse 一页消息的 JSON 数组
     */
    void onMessageListLoaded(String jsonResponse);

    void saveUnreadCount(int unreadCount);
}
