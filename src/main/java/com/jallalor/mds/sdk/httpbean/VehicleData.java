/*
 * Vehicle program entry with names, brand, update settings and latest version, plus extra fields
 * for the upgrade list. The public constructor sets only the seven core fields and leaves
 * lifecycle at 1 and the extras at their defaults. The protected copy constructor, used by
 * DownloadVehicleData, copies all twelve fields.
 */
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
    /**
     * 升级列表中: 首字母 (侧边索引), 程序包大小 (字节), 说明与下载任务号
     */
    private String initial;
    /**
     * When only the public constructor runs, filesize and task stay 0 and initial and desc stay
     * null.
     */
    private long filesize;
    private String desc;
    private int task;

    public VehicleData(String vehiclenum, String cn, String en, String vehicleBrand, int smartormanual, int isUpdate, String maxver) {
        this.vehiclenum = vehiclenum;
        this.cn = cn;
        this.en = en;
        this.vehicleBrand = vehicleBrand;
        this.smartormanual = smartormanual;
        this.isUpdate = isUpdate;
        this.maxver = maxver;
    }

    protected VehicleData(VehicleData other) {
        // Chains to the main constructor for the seven core fields, then copies the five remaining
        // ones; a field added to the class must also be added here, or copies lose it.
        this(other.vehiclenum, other.cn, other.en, other.vehicleBrand, other.smartormanual, other.isUpdate, other.maxver);
        lifecycle = other.lifecycle;
        initial = other.initial;
        filesize = other.filesize;
        desc = other.desc;
        task = other.task;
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

    /**
     * Returns en, the same value as getEn.
     */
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

    public String getInitial() {
        return initial;
    }

    public long getFilesize() {
        return filesize;
    }

    public String getDesc() {
        return desc;
    }

    public int getTask() {
        return task;
    }
}
