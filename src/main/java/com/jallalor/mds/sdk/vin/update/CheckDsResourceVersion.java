/*
 * Each call sends one page request carrying the downloaded versions of a diagnostic function, then
 * unpacks the page number, page total and resource list from the reply for an
 * IDsResourceVersionQueryCallback. versions is shared with CheckActivePathVersion to turn any
 * DsResourceVersion list into the name-to-version map that goes into the request.
 */
package com.jallalor.mds.sdk.vin.update;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.request.ApiResultCallback;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.vin.bean.DsResourceFromDiagnose;
import com.jallalor.mds.sdk.vin.bean.DsResourceVersion;
import com.jallalor.mds.sdk.vin.db.DsResourceDbManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询一个诊断功能的资源版本, 一次一页: 服务器答出该页中版本与已下载的不同的资源
 */
public class CheckDsResourceVersion {
    private final IDsResourceVersionQueryCallback callback;

    public CheckDsResourceVersion(Fragment fragment, IDsResourceVersionQueryCallback callback) {
        this.callback = callback;
    }

    /**
     * @param pageNo 从 0 起
     */
    public void checkUpdate(String diagnoseMenu, String diagnoseFunction, int pageNo) {
        Map<String, Object> params = new HashMap<>();
        params.put("diagnoseMenu", diagnoseMenu);
        params.put("diagnoseFunction", diagnoseFunction);
        params.put("page", pageNo);
        // Reads ds.db on the calling thread before the request is sent. When nothing has been
        // downloaded, the map is empty.
        params.put("versions", versions(DsResourceDbManager.getDsResourceVersionList(diagnoseMenu, diagnoseFunction)));
        OkHttpRequest.getInstance().post(AppConfig.apiV1Url + "/resource/version", params, new ApiResultCallback() {
            @Override
            public void onResult(JsonElement data) {
                // The reply must be a JSON object with the keys list, page and total.
                // getAsJsonObject throws on any other shape, and a missing key makes get return
                // null, so the call that follows throws.
                JsonObject page = data.getAsJsonObject();
                List<DsResourceFromDiagnose> list = GsonUtils.fromJson(page.get("list").toString(),
                        new TypeToken<List<DsResourceFromDiagnose>>() {
                        }.getType());
                callback.resourceCheckResult(page.get("page").getAsInt(), page.get("total").getAsInt(), list);
            }

            @Override
            public void onFailed(String message) {
                callback.resourceCheckError(message);
            }
        });
    }

    /**
     * 文件名 (车型号) 到已下载版本
     */
    static Map<String, String> versions(List<? extends DsResourceVersion> downloaded) {
        Map<String, String> versions = new HashMap<>();
        for (DsResourceVersion version : downloaded) {
            // Duplicate names collapse to one entry, with the last row read winning; for example,
            // rows (A, 1.0) then (A, 1.1) give {A=1.1}.
            versions.put(version.getName(), version.getVersion());
        }
        return versions;
    }
}
