package com.jallalor.mds.sdk.event;

/**
 * 添加的设备 (VCI 序列号), 交给网页
 */
public class DeviceEvent {
    public final String device;

    public DeviceEvent(String device) {
        this.device = device;
    }
}
