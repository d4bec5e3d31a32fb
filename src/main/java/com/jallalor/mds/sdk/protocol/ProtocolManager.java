/*
 * Singleton that wires the data transfer service in as the receiver for both Bluetooth paths, and
 * clears pending engine state through ProtocolHelper. The context from init is only stored.
 */
package com.jallalor.mds.sdk.protocol;

import android.content.Context;

import com.jallalor.mds.sdk.ble.BleClient;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;

/**
 * 诊断引擎与 VCI 之间: 引擎经数据传输服务收发, VCI 发来的数据 (BLE 与经典蓝牙) 交给该服务
 */
public class ProtocolManager {
    private static final ProtocolManager instance = new ProtocolManager();
    private Context context;
    private DataTransferService dataTransferService;

    public static ProtocolManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setDataTransferService(DataTransferService dataTransferService) {
        this.dataTransferService = dataTransferService;
        // The same service object becomes the receive listener for BLE and for classic Bluetooth,
        // so it must handle data from either source. Received data reaches it only after this
        // setter runs.
        BleClient.getInstance().setReceiveDataListener(dataTransferService);
        BluetoothConnectManager.getInstance().setReceiveDataListener(dataTransferService);
    }

    public DataTransferService getDataTransferService() {
        return dataTransferService;
    }

    /**
     * 丢弃引擎未完成的请求
     */
    public void clearData() {
        // Replaces ProtocolHelper's whole current request, not just the answer that
        // ByteUtils.reset clears.
        ProtocolHelper.getInstance().clear();
    }
}
