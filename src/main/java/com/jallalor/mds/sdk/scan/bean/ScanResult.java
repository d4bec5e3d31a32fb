/*
 * Result of one scan: the vehicle fields, the activated systems and two counts. The constructor
 * sets only the list. brand and carModel have setters, and the counts are write-only. CREATOR
 * comes from JsonParcelable.creator for Parcelable use.
 */
package com.jallalor.mds.sdk.scan.bean;

import com.jallalor.mds.sdk.vin.bean.JsonParcelable;

import java.util.List;

/**
 * 一次扫描的结果: 车辆 (品牌, 车型, 车牌, VIN) 与激活的各系统, 带故障码的系统数与激活数
 */
public class ScanResult extends JsonParcelable {
    public static final Creator<ScanResult> CREATOR = creator(ScanResult.class);
    /**
     * The list is kept by reference. AutoScanManager passes a snapshot copy for progress updates
     * and its own list for the final result.
     */
    private List<ActivateInfo> activateInfoList;
    private String brand;
    private String carModel;
    private String carNum;
    private String vinCode;
    private int faultNum;
    private int activateNum;

    public ScanResult(List<ActivateInfo> activateInfoList) {
        this.activateInfoList = activateInfoList;
    }

    public List<ActivateInfo> getActivateInfoList() {
        return activateInfoList;
    }

    public void setActivateInfoList(List<ActivateInfo> activateInfoList) {
        this.activateInfoList = activateInfoList;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarNum() {
        return carNum;
    }

    public String getVinCode() {
        return vinCode;
    }

    public void setFaultNum(int faultNum) {
        this.faultNum = faultNum;
    }

    public void setActivateNum(int activateNum) {
        this.activateNum = activateNum;
    }
}
