package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the old WeChat SDK: the app's entry screen gets WeChat's answer here.
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
