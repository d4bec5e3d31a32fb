/*
 * A user's VCI: connectDefaultDevice uses mac as the Bluetooth address and passes sn along with
 * it.
 */
package com.jallalor.mds.sdk.scanPhone.bean;

/**
 * 用户的 VCI: 序列号与蓝牙地址
 */
public class ScanPhoneVciInfo {
    private String sn;
    private String mac;

    public String getSn() {
        return sn;
    }

    public String getMac() {
        return mac;
    }
}
