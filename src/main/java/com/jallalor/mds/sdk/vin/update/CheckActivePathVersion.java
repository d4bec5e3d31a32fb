/*
 * Queries the server for path-library versions and hands the parsed result to an
 * IActivePathCheckCallback. autoCheckVersion gathers the locally active versions of every menu
 * function and sends them. getAllVersionOnNet sends null versions instead, and both go through the
 * same POST in query.
 */
package com.jallalor.mds.sdk.vin.update;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.request.ApiResultCallback;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.DsHomeMenu;
import com.jallalor.mds.sdk.vin.bean.PathFromDiagnose;
import com.jallalor.mds.sdk.vin.db.DsMenuDbManager;
import com.jallalor.mds.sdk.vin.db.RouteDbManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路径库 (诊断基础库) 的版本: 与生效版本不同的文件, 或服务器上全部的
 */
public class CheckActivePathVersion {
    private final IActivePathCheckCallback callback;

    public CheckActivePathVersion(Fragment fragment, IActivePathCheckCallback callback) {
        this.callback = callback;
    }

    public void autoCheckVersion() {
        Map<String, String> versions = new HashMap<>();
        for (DsHomeMenu menu : DsMenuDbManager.getFunctionList()) {
            // putAll merges all functions into one map keyed by file name, so when two functions
            // share a name the later function's version wins. These ds.db reads run on the calling
            // thread.
            versions.putAll(CheckDsResourceVersion.versions(RouteDbManager.getActivePathVersionList(menu.getDiagnoseMenu(), menu.getDiagnoseFunction())));
        }
        query(versions);
    }

    public void getAllVersionOnNet() {
        query(null);
    }

    private void query(Map<String, String> versions) {
        Map<String, Object> params = new HashMap<>();
        params.put("versions", versions);
        OkHttpRequest.getInstance().post(AppConfig.apiV1Url + "/path/version", params, new ApiResultCallback() {
            @Override
            public void onResult(JsonElement data) {
                // The TypeToken keeps the List element type at runtime, so Gson builds
                // PathFromDiagnose objects rather than generic maps.
                callback.checkResult(GsonUtils.fromJson(data.toString(), new TypeToken<List<PathFromDiagnose>>() {
                }.getType()));
            }

            @Override
            public void onFailed(String message) {
                callback.checkError(message);
            }
        });
    }
}
