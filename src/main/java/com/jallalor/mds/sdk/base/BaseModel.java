/*
 * Gives each network model the application context, the shared_file preferences and the shared
 * OkHttpRequest instance. All three are set as fields when a subclass instance is created.
 */
package com.jallalor.mds.sdk.base;

import android.content.Context;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;

/**
 * 网络模型基类: 上下文, 本地存储与请求
 */
public class BaseModel {
    protected Context mContext = C90Application.getInstance();
    protected SharedPrefsStore mSharedFileUtils = SharedPrefsStore.getInstance(mContext, "shared_file");
    protected OkHttpRequest mOkHttpRequest = OkHttpRequest.getInstance();
}
