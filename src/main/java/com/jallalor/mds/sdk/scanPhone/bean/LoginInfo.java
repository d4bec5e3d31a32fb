/*
 * Login data for the phone scan product, read by MMKVUtils.getSpLoginInfo from the JSON stored
 * under sp_login_info.
 */
package com.jallalor.mds.sdk.scanPhone.bean;

/**
 * 手机扫描产品的登录信息: 是否白名单用户, 默认的 VCI
 */
public class LoginInfo {
    private boolean whiteUser;
    private ScanPhoneVciInfo defaultDevice;

    public boolean isWhiteUser() {
        return whiteUser;
    }

    public ScanPhoneVciInfo getDefaultDevice() {
        return defaultDevice;
    }
}
