package com.jallalor.mds.sdk.scan.bean;

/**
 * 支付二维码: 目标 (如 wxapp 微信小程序) 与二维码的内容
 */
public class QrCodeInfo {
    private String target;
    private String data;

    public String getTarget() {
        return target;
    }

    public String getData() {
        return data;
    }
}
