/*
 * Keeps the diagnosis device serial number in a static field and reads saved Bluetooth values from
 * the shared_file preferences.
 */
package com.jallalor.mds.sdk.common.storage;

import android.app.Application;

import com.jallalor.mds.sdk.config.storage.ContextHolder;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

public class StorageHelper {
    /**
     * 诊断设备 (其 VCI) 的序列号, 扫描主页确定
     */
    public static String deviceSerialNumber;
    private static SharedPrefsStore store;

    public static void init(Application application) {
        // Must run before getDefaultSerialNumber; until then store is null and that call throws.
        store = SharedPrefsStore.getInstance(application, "shared_file");
    }

    /**
     * 默认的序列号: 保存的 VCI 序列号
     */
    public static String getDefaultSerialNumber() {
        return store.getVciSn();
    }

    /**
     * 上次连接的蓝牙地址
     */
    public static String getLastAddress() {
        // This getter goes through ContextHolder, not store, so it works even if init was never
        // called.
        return SharedPrefsStore.getInstance(ContextHolder.getContext(), "shared_file").getBluetoothAdr();
    }
}
