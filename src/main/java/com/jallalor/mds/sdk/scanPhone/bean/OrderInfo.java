/*
 * An inspection order, parsed from /order/info or /order/free replies in
 * ScanPhoneTestListPresenter and stored as JSON by MMKVUtils.saveSpOrderInfo. Amounts stay as
 * strings, and the class is Serializable like its CheckItemInfo items.
 */
package com.jallalor.mds.sdk.scanPhone.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 检测订单: 编号, 服务码, 客户电话, 来源 (1 无需支付), 是否免费, 券是否全免; 预约金, 未付, 已付与
 * 券抵的金额 (数字的文字); 检测项
 */
public class OrderInfo implements Serializable {
    private String orderNum;
    private String serviceCode;
    private String phone;
    private int sourceType;
    private boolean freeOrder;
    private boolean couponAllFree;
    private String appointmentFee;
    private String unpaidFee;
    private String paidFee;
    private String couponOffsetFee;
    /**
     * Null when the JSON has no item list, since Gson leaves missing fields unset.
     */
    private List<CheckItemInfo> checkItemInfoList;

    public String getOrderNum() {
        return orderNum;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getPhone() {
        return phone;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean getFreeOrder() {
        return freeOrder;
    }

    public boolean isCouponAllFree() {
        return couponAllFree;
    }

    public String getAppointmentFee() {
        return appointmentFee;
    }

    public String getUnpaidFee() {
        return unpaidFee;
    }

    public String getPaidFee() {
        return paidFee;
    }

    public String getCouponOffsetFee() {
        return couponOffsetFee;
    }

    public List<CheckItemInfo> getCheckItemInfoList() {
        return checkItemInfoList;
    }

    /**
     * Replaces the whole list; the instance passed is kept, not copied.
     */
    public void setCheckItemInfoList(List<CheckItemInfo> checkItemInfoList) {
        this.checkItemInfoList = checkItemInfoList;
    }
}
