/*
 * Helpers for picking a VCI device: one picks from a server list, the other builds a device from
 * the locally stored serial number.
 */
package com.jallalor.mds.sdk.service.device;

import android.text.TextUtils;

import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.httpbean.VciDevice;

import java.util.List;

public class DeviceUtils {
    /**
     * 用户设备列表中的默认设备
     */
    public static VciDevice selectDefault(List<VciDevice> devices) {
        // Returns the first device whose isdefault equals 1; if no device matches, or the list is
        // empty, the result is null.
        for (VciDevice device : devices) {
            if (device.getIsdefault() == 1) {
                return device;
            }
        }
        return null;
    }

    /**
     * 本地保存的设备
     */
    public static VciDevice loadDevice(SharedPrefsStore sharedFileUtils) {
        // Null when no serial is stored.
        if (TextUtils.isEmpty(sharedFileUtils.getVciSn())) {
            return null;
        }
        VciDevice device = new VciDevice();
        // Only the serial number is filled in; all other fields stay at their defaults.
        device.setVcisn(sharedFileUtils.getVciSn());
        return device;
    }
}
