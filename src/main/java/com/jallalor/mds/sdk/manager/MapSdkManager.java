/*
 * Lazily created singleton whose init only marks it initialized and then reports true to the
 * callback at once, on the caller's thread.
 */
package com.jallalor.mds.sdk.manager;

import com.jallalor.mds.base.InitCallback;

/**
 * 定位与地图服务管理
 */
public class MapSdkManager {
    private static MapSdkManager instance;
    private boolean initialized;

    public static synchronized MapSdkManager deviceName() {
        if (instance == null) {
            instance = new MapSdkManager();
        }
        return instance;
    }

    public void init(InitCallback callback) {
        initialized = true;
        callback.onInitResult(initialized);
    }
}
