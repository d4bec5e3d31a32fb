/*
 * Asks the server which VIN database updates exist for the given brands, sending the database
 * version stored in shared preferences. The answer's data field is converted into a list of
 * download entries. The listener receives null when the request fails, errors, or the data field
 * is missing.
 */
package com.jallalor.mds.sdk.vindb;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.ContextHolder;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * VIN 码库的更新: 向服务器查询品牌的码库是否比已装的 (getVinDbVersion) 新
 */
public class VinDbLoader {
    /**
     * Created eagerly; the loader holds no state, so one shared instance serves all callers.
     */
    private static final VinDbLoader instance = new VinDbLoader();

    public static VinDbLoader getInstance() {
        return instance;
    }

    public void downloadVinDb(List<String> brands, final VinDbListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("brands", brands);
        // Read when each request is built, so a version saved after an update applies to the next
        // query.
        params.put("version", SharedPrefsStore.getInstance(ContextHolder.getContext(), "shared_file").getVinDbVersion());
        OkHttpRequest.getInstance().post(AppConfig.apiV1Url + "/vindb/query", params, new SimpleOkHttpCallback<String>() {
            @Override
            public void onSuccess(Response response, String body) {
                // data is turned back into JSON and parsed with a TypeToken so that Gson produces
                // a typed List<DownloadVinDbData> rather than generic maps.
                Object data = GsonUtils.toMap(body).get("data");
                listener.onVinDbQueried(data == null ? null : GsonUtils.<List<DownloadVinDbData>>fromJson(GsonUtils.toJsonStr(data),
                        new TypeToken<List<DownloadVinDbData>>() {
                        }.getType()));
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                // HTTP or parse errors and network failures all report null, the same as "no
                // update".
                listener.onVinDbQueried(null);
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                listener.onVinDbQueried(null);
            }
        });
    }
}
