package com.jallalor.mds.sdk.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

public class ScreenLocker {

    private DevicePolicyManager policyManager;
    private ComponentName adminComponent;
    private static ScreenLocker instance;

    /**
     * 设备管理器是否激活
     */
    private boolean isAdminActive() {
        return policyManager.isAdminActive(adminComponent);
    }

    public synchronized static ScreenLocker getInstance() {
        if (null == instance) {
            instance = new ScreenLocker();
        }
        return instance;
    }

    /**
     * 锁屏操作
     */
    public void lockScreen() {
        if (isAdminActive()) {
            if (policyManager != null) {
                policyManager.lockNow();
            }
        }
    }
}
