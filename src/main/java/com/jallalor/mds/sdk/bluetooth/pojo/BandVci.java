package com.jallalor.mds.sdk.bluetooth.pojo;

/**
 * 用户绑定的VCI
 */
public class BandVci {
}
