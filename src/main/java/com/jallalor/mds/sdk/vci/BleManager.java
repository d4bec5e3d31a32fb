/*
 * Singleton tracking whether the VCI is connected, holding at most one listener that waits for the
 * connection. When connected becomes true, a waiting listener is cleared and then notified, so
 * each registration fires at most once. Setting false keeps the listener waiting.
 */
package com.jallalor.mds.sdk.vci;

import android.app.Activity;

import com.jallalor.mds.sdk.upgrade.UpgradeCallbacks;

/**
 * VCI 的连接状态; 连上时告诉 (一次) 发起连接而等待的页面
 */
public class BleManager {
    private static final BleManager instance = new BleManager();
    private boolean connected;
    private UpgradeCallbacks.Listener listener;

    public static BleManager getInstance() {
        return instance;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        // The listener is copied and cleared before the call, so one that registers again inside
        // onBluetoothReady is kept.
        UpgradeCallbacks.Listener waiting = listener;
        if (connected && waiting != null) {
            listener = null;
            waiting.onBluetoothReady();
        }
    }

    public void setListener(UpgradeCallbacks.Listener listener) {
        // Replaces any listener already waiting; passing null cancels the wait.
        this.listener = listener;
    }

    /**
     * VCI 固件的新版本: 本机型不提供固件升级, 故没有要检查的
     */
    public void checkUpdate(Activity activity) {
    }

    /**
     * 固件升级中 (本机型没有固件升级)
     */
    public boolean isUpdating() {
        return false;
    }
}
