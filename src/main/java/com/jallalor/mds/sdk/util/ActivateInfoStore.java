package com.jallalor.mds.sdk.util;

import com.jallalor.mds.sdk.scan.bean.ScanResult;

/**
 * 当前车辆的扫描结果, 清码页取用并在清码后更新 (与 ScanManager.currentResult 为同一对象)
 */
public class ActivateInfoStore {
    public static ScanResult scanResult;
}
