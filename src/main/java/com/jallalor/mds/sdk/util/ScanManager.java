/*
 * Static slot for the latest scan result, shared through the class itself.
 */
package com.jallalor.mds.sdk.util;

import com.jallalor.mds.sdk.scan.bean.ScanResult;

/**
 * 当前的扫描结果, 清码结果页取用
 */
public class ScanManager {
    public static ScanResult currentResult;
}
