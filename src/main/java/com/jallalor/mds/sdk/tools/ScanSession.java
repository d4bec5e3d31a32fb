/*
 * Static holder of the current scan's VIN match result; reset replaces it outright.
 */
package com.jallalor.mds.sdk.tools;

import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;

/**
 * 本次扫描的 VIN 匹配结果; 重新开始时为 null
 */
public class ScanSession {
    public static MatchPathInfo matchPathInfo;

    public static void reset(MatchPathInfo info) {
        matchPathInfo = info;
    }
}
