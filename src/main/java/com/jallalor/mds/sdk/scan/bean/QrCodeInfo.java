/*
 * Payment QR code values that have no setters. CREATOR comes from JsonParcelable.creator for this
 * class, so Parcelable unmarshalling builds instances through it.
 */
package com.jallalor.mds.sdk.scan.bean;

import com.jallalor.mds.sdk.vin.bean.JsonParcelable;

import java.io.Serializable;

/**
 * 支付二维码: 目标 (如 wxapp 微信小程序) 与二维码的内容; 检测报告的二维码另有其检测类型
 */
public class QrCodeInfo extends JsonParcelable implements Serializable {
    public static final Creator<QrCodeInfo> CREATOR = creator(QrCodeInfo.class);
    private String target;
    private String data;
    /**
     * This is 0 unless a value is filled in.
     */
    private int checkType;

    public String getTarget() {
        return target;
    }

    public String getData() {
        return data;
    }

    public int getCheckType() {
        return checkType;
    }
}
