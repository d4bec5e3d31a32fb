package com.jallalor.mds.sdk.callback;

/**
 * 绑定设备到用户中心的页面
 */
public interface DeviceCallback {
}
