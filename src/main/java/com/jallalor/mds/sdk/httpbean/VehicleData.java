package com.jallalor.mds.sdk.httpbean;

/**
 * 车型数据库中的一个车型: 品牌, 最新版本, 更新方式
 */
public class VehicleData {
    private String vehiclenum;
    private String cn;
    private String en;
    private String vehicleBrand;
    private int smartormanual;
    private int isUpdate;
    private String maxver;
    /**
     * 服务器上的程序为正式版 (1)
     */
    private int lifecycle = 1;

    public VehicleData(String vehiclenum, String cn, String en, String vehicleBrand, int smartormanual, int isUpdate, String maxver) {
        this.vehiclenum = vehiclenum;
        this.cn = cn;
        this.en = en;
        this.vehicleBrand = vehicleBrand;
        this.smartormanual = smartormanual;
        this.isUpdate = isUpdate;
        this.maxver = maxver;
    }

    public String getVehiclenum() {
        return vehiclenum;
    }

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public String getVehicleBrandEn() {
        return en;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public int getSmartormanual() {
        return smartormanual;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public String getMaxver() {
        return maxver;
    }

    public int getLifecycle() {
        return lifecycle;
    }
}
