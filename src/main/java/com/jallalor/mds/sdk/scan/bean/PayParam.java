/*
 * Write-only parameters for a report payment. vehicle is a boxed Long, so it stays null until
 * setVehicle runs, while w defaults to 0.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * 报告支付的参数: 二维码宽度, 设备序列号, VIN, 车型号
 */
public class PayParam {
    private int w;
    private String sn;
    private String vin;
    private Long vehicle;

    public void setW(int w) {
        this.w = w;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setVehicle(long vehicle) {
        this.vehicle = vehicle;
    }
}
