/*
 * Paid report values (number, VIN, URL) that have no setters. CREATOR comes from
 * JsonParcelable.creator for this class, for Parcelable use.
 */
package com.jallalor.mds.sdk.scan.bean;

import com.jallalor.mds.sdk.vin.bean.JsonParcelable;

/**
 * 已支付的检测报告: 报告编号, VIN 与报告地址
 */
public class ReportInfo extends JsonParcelable {
    public static final Creator<ReportInfo> CREATOR = creator(ReportInfo.class);
    private String sn;
    private String vin;
    private String url;

    public String getSn() {
        return sn;
    }

    public String getVin() {
        return vin;
    }

    public String getUrl() {
        return url;
    }
}
