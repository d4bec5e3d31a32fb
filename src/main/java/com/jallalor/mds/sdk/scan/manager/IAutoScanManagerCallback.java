/*
 * Callback for the auto-scan page: it gets scan progress and results through ScanListener, plus
 * two hooks that each carry a DataStreamResult.
 */
package com.jallalor.mds.sdk.scan.manager;

import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.vehicle.listener.ScanListener;

/**
 * 自动扫描的页面: 扫描的进度与结果 (ScanListener), 激活的 ECU 开始读数据流 (引擎的结果)
 */
public interface IAutoScanManagerCallback extends ScanListener {
    void showScanDialog(DataStreamResult dataStreamResult, int result);

    void autoScanActivateOBDEcu(DataStreamResult dataStreamResult);
}
