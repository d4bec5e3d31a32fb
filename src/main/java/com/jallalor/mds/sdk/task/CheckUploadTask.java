/*
 * Sends the version code and the stored guid to the agreement-check endpoint when start() is
 * called, then parses the JSON reply into a map. Any "result" other than the string "10000" is
 * passed to the callback, with the reply's message and its numeric data field as the error code. A
 * "10000" reply produces no callback.
 */
package com.jallalor.mds.sdk.task;

import com.jallalor.mds.sdk.base.BaseModel;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 启动时向服务器核对本版本的用户协议与隐私政策; 需重新同意时回调协议页
 */
public class CheckUploadTask extends BaseModel {
    private final SplashCallback callback;
    private final int versionCode;

    public CheckUploadTask(SplashCallback callback, int versionCode, SharedPrefsStore sharedFileUtils) {
        this.callback = callback;
        this.versionCode = versionCode;
        // The preference store field comes from BaseModel; it must be set here because start()
        // reads the guid from it.
        mSharedFileUtils = sharedFileUtils;
    }

    public void start() {
        Map<String, Object> params = new HashMap<>();
        params.put("versionCode", versionCode);
        params.put("guid", mSharedFileUtils.getGuid());
        mOkHttpRequest.post(AppConfig.apiV1Url + "/agreement/check", params, new SimpleOkHttpCallback<String>() {
            @Override
            public void onSuccess(Response response, String body) {
                Map<String, Object> map = GsonUtils.toMap(body);
                if (!"10000".equals(map.get("result"))) {
                    // data is read as a Number and cut to int by intValue, so a value such as 2.0
                    // becomes 2.
                    callback.onAgreementRequired((String) map.get("message"), ((Number) map.get("data")).intValue());
                }
            }
        });
    }
}
