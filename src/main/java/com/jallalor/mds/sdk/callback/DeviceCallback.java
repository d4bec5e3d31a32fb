package com.jallalor.mds.sdk.callback;

/**
 * 设备绑定到用户中心的结果
 */
public interface DeviceCallback {
    default void onDeviceBound(String vcisn, boolean success) {
    }
}
