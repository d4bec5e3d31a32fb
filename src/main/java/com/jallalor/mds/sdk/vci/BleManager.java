package com.jallalor.mds.sdk.vci;

/**
 * VCI 的连接状态
 */
public class BleManager {
    private static final BleManager instance = new BleManager();
    private boolean connected;

    public static BleManager getInstance() {
        return instance;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
