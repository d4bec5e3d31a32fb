/*
 * One check item of an order, as parsed from server JSON. It is Serializable so that it can travel
 * inside its OrderInfo. Fees stay as text, exactly as they arrive. The only fields that can be
 * changed afterwards are select, which holds the item's checked state in a list, and sourceType.
 */
package com.jallalor.mds.sdk.scanPhone.bean;

import com.jallalor.mds.sdk.scan.bean.QrCodeInfo;

import java.io.Serializable;

/**
 * 订单的一个检测项: 检测类型 (1 一键, 2 OBD, 3 二手车, 4 专项, 5 清码) 与名称, 状态 (1 待检测,
 * 2 已检测待支付, 3 已完成), 费用与原价 (数字的文字), 是否用券, 报告编号与带走报告的二维码; 清单中的选择
 */
public class CheckItemInfo implements Serializable {
    private int checkType;
    private String checkTypeStr;
    private int state;
    private String fee;
    private String originalFee;
    /**
     * Whether a coupon applies to this item's fee.
     */
    private boolean useCoupon;
    private String reportSn;
    /**
     * Null when the JSON has no qrCode, since Gson leaves missing fields unset.
     */
    private QrCodeInfo qrCode;
    private int sourceType;
    /**
     * Not sent by the server; toggled through setSelect.
     */
    private boolean select;

    public int getCheckType() {
        return checkType;
    }

    public String getCheckTypeStr() {
        return checkTypeStr;
    }

    public int getState() {
        return state;
    }

    public String getFee() {
        return fee;
    }

    public String getOriginalFee() {
        return originalFee;
    }

    public boolean isUseCoupon() {
        return useCoupon;
    }

    public String getReportSn() {
        return reportSn;
    }

    public QrCodeInfo getQrCode() {
        return qrCode;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
