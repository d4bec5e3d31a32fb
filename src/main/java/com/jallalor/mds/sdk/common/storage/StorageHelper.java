package com.jallalor.mds.sdk.common.storage;

import com.jallalor.mds.sdk.config.storage.ContextHolder;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

public class StorageHelper {
    /**
     * 上次连接的蓝牙地址
     */
    public static String getLastAddress() {
        return SharedPrefsStore.getInstance(ContextHolder.getContext(), "shared_file").getBluetoothAdr();
    }
}
