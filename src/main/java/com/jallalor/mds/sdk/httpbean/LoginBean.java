/*
 * Adds the new-device flag to the LoginUser fields returned at login.
 */
package com.jallalor.mds.sdk.httpbean;

/**
 * 登录接口返回的用户; newDevice 为真时需先确认在本设备登录
 */
public class LoginBean extends LoginUser {
    private boolean newDevice;

    public boolean isNewDevice() {
        return newDevice;
    }
}
