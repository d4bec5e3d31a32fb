/*
 * Single eagerly created instance that takes an integer status and, here, only writes it to the
 * Bluetooth log as "status:<n>".
 */
package com.jallalor.mds.sdk.status;

import com.jallalor.mds.sdk.ble.BtLog;

/**
 * 作为 SDK 时向宿主报告连接状态
 */
public class StatusReporter {
    private static final StatusReporter instance = new StatusReporter();
    public static StatusReporter getInstance() {
        return instance;
    }

    public void report(int status) {
        BtLog.log("StatusReporter", "status:" + status);
    }
}
