/*
 * Plain holder for one pushed message record; every field is read-only from outside except
 * readStatus.
 */
package com.jallalor.mds.jpush;

/**
 * 推送的消息: contentType 为 2 时 richText 是网页地址, 否则为富文本; readStatus 1 为已读
 */
public class MessageRecordBean {
    private long id;
    private String channelId;
    private String messageNo;
    private String title;
    private String richText;
    private int contentType;
    private long pushTime;
    private int readStatus;

    public long getId() {
        return id;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getMessageNo() {
        return messageNo;
    }

    public String getTitle() {
        return title;
    }

    public String getRichText() {
        return richText;
    }

    public int getContentType() {
        return contentType;
    }

    public long getPushTime() {
        return pushTime;
    }

    public int getReadStatus() {
        return readStatus;
    }

    /**
     * The only setter, so marking a record read changes this instance in place for anything that
     * holds it.
     */
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }
}
