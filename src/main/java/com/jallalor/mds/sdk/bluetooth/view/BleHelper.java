/*
 * Starts BLE scans through the BleClient singleton and connects to a device by its address. Each
 * startScan replaces the static instance, so getInstance returns null until the first scan. The
 * static callback lives apart from that instance, keeps its value across scans, and is told about
 * scan completion through onScanFinished.
 */
package com.jallalor.mds.sdk.bluetooth.view;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import com.jallalor.mds.sdk.ble.BleClient;
import com.jallalor.mds.sdk.config.storage.ContextHolder;

/**
 * BLE VCI 的扫描与连接入口
 */
public class BleHelper {
    public interface Callback {
        void onTimeout();

        void onScanFinished();
    }

    private static BleHelper instance;
    /**
     * Static and set separately, so a callback registered before a scan still applies to the
     * instance the next startScan creates.
     */
    private static Callback callback;
    private final Context context;
    private final boolean showProgress;

    private BleHelper(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;
    }

    /**
     * 开始扫描时创建, 之前为 null
     */
    public static BleHelper getInstance() {
        return instance;
    }

    public static Callback getCallback() {
        return callback;
    }

    public static void setCallback(Callback scanCallback) {
        callback = scanCallback;
    }

    public static void startScan(Context context, boolean showProgress) {
        // Every call builds a new instance, and the one before it is dropped.
        instance = new BleHelper(context, showProgress);
        instance.scan();
    }

    public void scan() {
        // The scan uses BleClient's own device name filter, with this instance's showProgress
        // flag.
        BleClient.getInstance().startScan(BleClient.getInstance().getDeviceNameFilter(), showProgress);
    }

    /**
     * 连接上次连接的设备
     */
    public static void connect(String address, boolean sendEnabled) {
        // An empty or malformed address is ignored without any message, so the caller learns
        // nothing of the skipped connect.
        if (TextUtils.isEmpty(address) || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }
        // The device is resolved from the default adapter and connected with the application
        // context, not a screen context.
        BleClient.getInstance().connect(ContextHolder.getContext(), BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    /**
     * BLE 设备不配对: 系统的配对请求由扫描结束来结束
     */
    public static void cancelPairing() {
        // Works by stopping device discovery on the default adapter.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    /**
     * Does nothing when no callback is set.
     */
    public static void onScanFinished() {
        if (callback != null) {
            callback.onScanFinished();
        }
    }
}
