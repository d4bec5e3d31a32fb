package com.jallalor.mds.sdk.vehicle.listener;

import com.jallalor.mds.sdk.scan.bean.ScanResult;

/**
 * 扫描 (激活, 读码, 清码) 的进度与结果, 在主线程回调
 */
public interface ScanListener {
    /**
     * @param result 到此为止已完成的系统
     */
    void scanProgress(String message, ScanResult result, int currentItem, int totalCount);

    void scanFinish(ScanResult result);

    void scanErrorMessage(String message);

    void scanOnPause(ScanResult result);
}
