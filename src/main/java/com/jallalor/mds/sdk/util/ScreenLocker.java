/*
 * Keeps one shared instance bound to the device policy service and an admin component for
 * ScreenLockAdminReceiver, and locks the screen immediately when that component is an active
 * device admin.
 */
package com.jallalor.mds.sdk.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.jallalor.mds.sdk.config.storage.ContextHolder;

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

    /**
     * Synchronized so that concurrent first calls build a single instance; ContextHolder must
     * already hold a context before the first call.
     */
    public synchronized static ScreenLocker getInstance() {
        if (null == instance) {
            instance = new ScreenLocker();
            Context context = ContextHolder.getContext();
            instance.policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            instance.adminComponent = new ComponentName(context, ScreenLockAdminReceiver.class);
        }
        return instance;
    }

    /**
     * 锁屏操作
     */
    public void lockScreen() {
        // When the app has not been activated as a device admin, lockScreen does nothing and gives
        // no signal to the caller.
        if (isAdminActive()) {
            if (policyManager != null) {
                policyManager.lockNow();
            }
        }
    }
}
