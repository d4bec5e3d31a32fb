/*
 * Maps a numeric scan type to its default diagnose type, function type and program brand. Every
 * entry uses "China" as its country.
 */
package com.jallalor.mds.sdk.scan.config;

/**
 * 扫描类型的默认诊断与功能
 */
public enum ScanTypeDefaultInfo {
    /**
     * Type 0 matches ScanConfig.mScanType's default value.
     */
    SCAN_DEFAULT_TYPE(0, "diagnose", "system_scan", ""),
    SCAN_OBD_TYPE(2, "obd", "obd_scan", "OBDII");

    private final int scanType;
    private final String diagnoseType;
    private final String functionType;
    /**
     * 所用诊断程序的品牌 (国家为 China)
     */
    private final String brand;

    ScanTypeDefaultInfo(int scanType, String diagnoseType, String functionType, String brand) {
        this.scanType = scanType;
        this.diagnoseType = diagnoseType;
        this.functionType = functionType;
        this.brand = brand;
    }

    /**
     * @return 该扫描类型的默认, 没有时为 null
     */
    public static ScanTypeDefaultInfo parseScanType(int scanType) {
        // Linear search over the two entries: 2 gives SCAN_OBD_TYPE, while 1 matches neither and
        // gives null, so callers must check for null.
        for (ScanTypeDefaultInfo info : values()) {
            if (info.scanType == scanType) {
                return info;
            }
        }
        return null;
    }

    public String getDiagnoseType() {
        return diagnoseType;
    }

    public String getFunctionType() {
        return functionType;
    }

    /**
     * This is fixed for every entry and not stored per type.
     */
    public String getCountry() {
        return "China";
    }

    public String getBrand() {
        return brand;
    }
}
