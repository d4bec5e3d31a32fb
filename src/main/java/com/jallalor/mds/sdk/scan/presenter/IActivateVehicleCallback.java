/*
 * Callback for the vehicle activation page: besides ScanListener progress and results, it gets the
 * car brand choice, the VCI config loading stages, a scan dialog with a DataStreamResult and an
 * OBD ECU activation hook.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.task.dialog.FunctionUnit;
import com.jallalor.mds.sdk.vehicle.listener.ScanListener;
import com.jallalor.mds.sdk.xml.model.VCICfg;

/**
 * 激活车辆的页面: 扫描的进度与结果, 以及选车, VCI 配置与激活提示
 */
public interface IActivateVehicleCallback extends ScanListener {
    void chooseCarBrand(String brand, String model, String year);

    void showLoadingVciConfig();

    void loadVciConfigSuccess(VCICfg vciCfg, FunctionUnit funcUnit, String vci_ble_addr, String vci_SN);

    void loadVciConfigFailed();

    void showScanDialog(DataStreamResult result, int currentItem);

    void activateOBDEcu(DataStreamResult result);
}
