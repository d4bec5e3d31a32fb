/*
 * Callbacks from a diagnosis screen for system info, a tapped trouble code with its list position,
 * and a cancelled scan.
 */
package com.jallalor.mds.sdk.diagnose.callback;

import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.xml.model.ScanSystemInfo;

/**
 * 诊断中的系统信息, 故障码的点按与取消扫描
 */
public interface DiagnoseManager {
    void onSystemInfo(ScanSystemInfo systemInfo);

    void onDtcClick(Dtc dtc, int position);

    void onScanCancelled();
}
