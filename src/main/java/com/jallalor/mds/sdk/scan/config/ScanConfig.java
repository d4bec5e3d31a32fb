/*
 * Process-wide mutable static state shared by the scan pages: the product type, scan type, current
 * diagnose and function, valuation choices, and cached server replies. Nothing here is
 * synchronized, and the maps are plain HashMaps, so access from several threads needs outside
 * locking.
 */
package com.jallalor.mds.sdk.scan.config;

import com.jallalor.mds.sdk.scan.bean.ValuationArea;
import com.jallalor.mds.sdk.scan.bean.ValuationLicenseDate;
import com.jallalor.mds.sdk.scan.bean.ValuationVehicle;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUpload;

import java.util.HashMap;
import java.util.Map;

/**
 * The valuation fields below use empty marker classes, so they record only which object was
 * chosen.
 */
public class ScanConfig {
    /**
     * 产品类型
     */
    public static String mFlavor = "IMS_HJG_C100";
    /**
     * 扫描类型: 0 常规, 2 OBD
     */
    public static int mScanType;
    /**
     * These hold the current diagnose and function strings, which are null until set.
     */
    public static String mCurrentDiagnose;
    public static String mCurrentFunction;
    public static String mInitCheckCode;
    public static String mVehicleNum;
    public static ValuationVehicle mValuationBrand;
    public static ValuationVehicle mValuationSeries;
    public static ValuationVehicle mValuationVehicle;
    public static ValuationArea mValuationProvince;
    public static ValuationArea mValuationCity;
    public static ValuationLicenseDate mValuationLicenseDate;
    public static String mValuationMileage;
    public static String mPassportInfo;
    public static String mValuation;
    /**
     * These are the raw bytes of a WeiXin code image, null until set.
     */
    public static byte[] mWeiXinCodeBytes;
    /**
     * Values are typed Object, so readers must cast them.
     */
    public static final Map<String, Object> mReportInfoMap = new HashMap<>();
    /**
     * 扫描结果上传的回答, 按 VIN
     */
    public static final Map<String, RspDiagnoseUpload> mRspDiagnoseUploadMap = new HashMap<>();
    public static final Map<String, Object> mRspDsPayCreateInfoMap = new HashMap<>();
}
