package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.httpbean.VehicleData;

/**
 * 路径库的一个文件: 车型号为文件名, 最新版本, 大小与首字母, 如同车型的程序包
 */
public class DiagnosePathInfo extends VehicleData {
    public DiagnosePathInfo(VehicleData data) {
        super(data);
    }
}
