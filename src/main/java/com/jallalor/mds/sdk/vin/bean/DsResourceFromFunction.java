/*
 * Concrete DsFunctionFiles whose files are VehicleData and whose downloads are DsResourceVersion,
 * plus the total page count and the current page index.
 */
package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.httpbean.VehicleData;

/**
 * 一个诊断功能的诊断资源 (各车型的程序包); total 与 index 为查询的总页数与所在页
 */
public class DsResourceFromFunction extends DsFunctionFiles<VehicleData, DsResourceVersion> {
    /**
     * Parcelable types need a public static CREATOR; this one comes from the JsonParcelable helper
     * for this class.
     */
    public static final Creator<DsResourceFromFunction> CREATOR = creator(DsResourceFromFunction.class);
    private int total;
    private int index;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
