/*
 * Posts the app id, VCI serial number and stored device guid to the server's /device/bind path
 * under the given base URL.
 */
package com.jallalor.mds.sdk.account.service;

import com.jallalor.mds.sdk.base.BaseModel;
import com.jallalor.mds.sdk.callback.DeviceCallback;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定设备信息到用户中心
 */
public class DeviceBinder extends BaseModel {
    /**
     * The callback argument is not stored, so nothing is reported back to the caller.
     */
    public DeviceBinder(DeviceCallback callback) {
    }

    public void bindDevice(String url, String appId, String vcisn) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("vcisn", vcisn);
        params.put("guid", mSharedFileUtils.getGuid());
        // The response is handled only by a SimpleOkHttpCallback, and no result reaches the
        // caller.
        mOkHttpRequest.post(url + "/device/bind", params, new SimpleOkHttpCallback<String>());
    }
}
