/*
 * Adapts the plain string callback to the server's envelope, splitting each outcome into onResult
 * or onFailed. A success body is parsed and its result field picks the branch, while HTTP errors
 * and network failures are first logged by the base class and then reported through onFailed with
 * a fixed message, the HTTP case with its status code.
 */
package com.jallalor.mds.sdk.okhttp.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务器的应答 {"result":"10000","message":..,"data":..}: 成功时交出 data (没有时为 JsonNull), 否则交出提示
 */
public abstract class ApiResultCallback extends SimpleOkHttpCallback<String> {
    public abstract void onResult(JsonElement data);

    public abstract void onFailed(String message);

    @Override
    public void onSuccess(Response response, String body) {
        JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
        // result is read with getAsString, so both the string "10000" and the number 10000 match.
        if ("10000".equals(answer.get("result").getAsString())) {
            onResult(answer.has("data") ? answer.get("data") : JsonNull.INSTANCE);
        } else {
            onFailed(answer.get("message").getAsString());
        }
    }

    @Override
    public void onError(Response response, int errorCode, Exception e) {
        super.onError(response, errorCode, e);
        onFailed("请求失败:" + errorCode);
    }

    @Override
    public void onRequestFailure(Request request, IOException e) {
        super.onRequestFailure(request, e);
        onFailed("网络请求失败");
    }
}
