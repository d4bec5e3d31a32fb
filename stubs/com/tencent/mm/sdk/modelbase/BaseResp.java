package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's answer (com.tencent.mm.sdk is not served): 0 paid, -1 failed.
 */
public class BaseResp {
    public int errCode;
}
