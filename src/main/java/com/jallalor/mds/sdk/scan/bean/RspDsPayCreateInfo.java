/*
 * Reply to creating a payment. Only result can be set from code; the order number, time, price
 * text and QR codes are read-only.
 */
package com.jallalor.mds.sdk.scan.bean;

import java.util.List;

/**
 * 创建支付的回答: 结果码, 订单号与时间, 支付二维码
 */
public class RspDsPayCreateInfo {
    private String result;
    private String orderNo;
    private String createTime;
    private String yuanPrice;
    /**
     * This may hold several codes, one for each target.
     */
    private List<QrCodeInfo> qrcodes;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getYuanPrice() {
        return yuanPrice;
    }

    public List<QrCodeInfo> getQrcodes() {
        return qrcodes;
    }
}
