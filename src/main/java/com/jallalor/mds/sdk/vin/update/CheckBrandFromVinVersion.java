/*
 * Asks the server, with an empty parameter map, whether a newer VIN library exists. It reports
 * either the result or the error message to an IBrandFromVinCheckCallback.
 */
package com.jallalor.mds.sdk.vin.update;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.request.ApiResultCallback;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vin.bean.VinLibDownloadEntity;

import java.util.HashMap;

/**
 * VIN 码库 (VIN 到品牌) 的新版本
 */
public class CheckBrandFromVinVersion {
    private final IBrandFromVinCheckCallback callback;

    public CheckBrandFromVinVersion(Fragment fragment, IBrandFromVinCheckCallback callback) {
        this.callback = callback;
    }

    public void checkVinLibUpdate() {
        OkHttpRequest.getInstance().post(AppConfig.apiV1Url + "/vin/version", new HashMap<>(), new ApiResultCallback() {
            @Override
            public void onResult(JsonElement data) {
                // A JSON null reply means nothing newer is available and is passed on as null. Any
                // other value is parsed into a VinLibDownloadEntity.
                callback.checkResult(data.isJsonNull() ? null : GsonUtils.fromJson(data.toString(), VinLibDownloadEntity.class));
            }

            @Override
            public void onFailed(String message) {
                callback.checkError(message);
            }
        });
    }
}
