/*
 * Singleton holding classic Bluetooth VCI settings. It forwards connect, disconnect, reset and
 * auto-connect to the shared BluetoothConnectManager. Address and PIN must be set before
 * connect(), which passes their current values and starts a scan. Bound means a serial number was
 * set; without one, getSerialNo falls back to the device serial from StorageHelper.
 */
package com.jallalor.mds.sdk.vci;

import android.text.TextUtils;

import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.common.storage.StorageHelper;

/**
 * 经典蓝牙 VCI 的连接设置: 地址, 配对密码, 序列号 (未设置时为本机的设备序列号)
 */
public class VciManager {
    private static final VciManager instance = new VciManager();
    /**
     * All fields start as empty strings, not null.
     */
    private String bluetoothAddress = "";
    private String pairingPwd = "";
    private String serialNo = "";
    private String userToken = "";

    public static VciManager getInstance() {
        return instance;
    }

    public boolean isBound() {
        // TextUtils.isEmpty treats null and "" alike, so setting either one unbinds.
        return !TextUtils.isEmpty(serialNo);
    }

    public boolean isConnected() {
        // Connection state is read from the connect manager on each call, not stored here.
        return BluetoothConnectManager.getInstance().isAnyConnected();
    }

    public void connect() {
        BluetoothConnectManager.getInstance().setAddress(bluetoothAddress).setPin(pairingPwd).startScan();
    }

    public void disconnect() {
        BluetoothConnectManager.getInstance().disconnect();
    }

    public void release() {
        BluetoothConnectManager.getInstance().reset();
    }

    public void setAutoConnect(boolean autoConnect) {
        BluetoothConnectManager.getInstance().setAutoConnect(autoConnect);
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public void setPairingPwd(String pairingPwd) {
        this.pairingPwd = pairingPwd;
    }

    public String getSerialNo() {
        return TextUtils.isEmpty(serialNo) ? StorageHelper.deviceSerialNumber : serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
