package com.jallalor.mds.sdk.vinc;

import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;

/**
 * VIN 扫描的结果
 */
public interface VinScanListener {
    /**
     * 读到 VIN 并匹配到品牌
     */
    void onVinMatched(MatchPathInfo info);

    /**
     * 读到 VIN 但没有匹配的品牌
     */
    void onObdProductNotFound();

    /**
     * 车辆回答了, 但没有 VIN
     */
    void onVinCodeNotFound();

    /**
     * 车辆 (或 VCI) 没有回答
     */
    void onNoVehicleFound();

    void onVinBrandMatched();

    void onBrandConfirmed();
}
