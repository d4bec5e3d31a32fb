package com.jallalor.mds.sdk.scan.bean;

/**
 * 已支付的检测报告: 报告编号, VIN 与报告地址
 */
public class ReportInfo {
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
