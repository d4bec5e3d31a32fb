package com.jallalor.lib.share.wechat.event;

/**
 * 微信授权结果: errCode 0 时 code 为授权码
 */
public class WxAuthEvent {
    public int errCode;
    public String type;
    public String code;
}
