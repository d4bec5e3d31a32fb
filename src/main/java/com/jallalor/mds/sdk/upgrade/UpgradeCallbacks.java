/*
 * Holds the listener interface that BleManager notifies when the VCI connection is ready.
 */
package com.jallalor.mds.sdk.upgrade;

public class UpgradeCallbacks {
    /**
     * VCI 连接好, 可以通信
     */
    public interface Listener {
        void onBluetoothReady();
    }
}
