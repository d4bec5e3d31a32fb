/*
 * Base callback whose methods do nothing on success and only log on errors, token failures and
 * network failures; subclasses override the cases they handle and can call super to keep the log
 * line.
 */
package com.jallalor.mds.sdk.okhttp.request;

import com.jallalor.mds.sdk.tools.common.log.LogUtil;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求结果回调, 在主线程调用; 重写需要的方法即可
 */
public class SimpleOkHttpCallback<T> {
    public void onSuccess(Response response, T t) {
    }

    public void onError(Response response, int errorCode, Exception e) {
        LogUtil.d("请求错误:" + errorCode);
    }

    public void onRequestFailure(Request request, IOException e) {
        LogUtil.d("请求失败:" + request.url());
    }

    public void onTokenError(Response response, int code) {
        LogUtil.d("token失效:" + code);
    }
}
