package com.jallalor.mds.sdk.util;

import android.app.admin.DeviceAdminReceiver;

/**
 * 锁屏所需的设备管理器 (res/xml/device_admin.xml: force-lock)
 */
public class ScreenLockAdminReceiver extends DeviceAdminReceiver {
}
