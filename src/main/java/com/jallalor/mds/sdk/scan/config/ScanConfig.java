package com.jallalor.mds.sdk.scan.config;

public class ScanConfig {
    /**
     * 产品类型
     */
    public static String mFlavor = "IMS_HJG_C100";
}
