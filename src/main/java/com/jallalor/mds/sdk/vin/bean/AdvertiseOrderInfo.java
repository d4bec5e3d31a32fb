/*
 * Getter-only advert record; nothing in this class assigns the fields, so they stay null or 0
 * unless set from outside it.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * 广告: 名称, 图片地址, 显示秒数, 点击链接
 */
public class AdvertiseOrderInfo {
    private String name;
    private String content;
    private int duration;
    private String hyperlink;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public int getDuration() {
        return duration;
    }

    public String getHyperlink() {
        return hyperlink;
    }
}
