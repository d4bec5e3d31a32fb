/*
 * Picks the default VCI from the user's device list, which is stored as JSON in shared
 * preferences.
 */
package com.jallalor.mds.sdk.vci.device;

import android.text.TextUtils;

import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.service.device.DeviceUtils;

public class VciDeviceHelper {
    /**
     * 用户设备列表中的默认VCI
     */
    public static VciDevice getVciDevice(SharedPrefsStore sharedFileUtils) {
        String json = sharedFileUtils.getUserVci();
        // A null or empty stored string returns null without parsing. Choosing among the parsed
        // entries is left to DeviceUtils.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return DeviceUtils.selectDefault(GsonUtils.jsonToArrayList(json, VciDevice.class));
    }
}
