/*
 * Hands the WeChat SDK intent to handleIntent in onCreate, which reports a response through
 * onResp. onResp broadcasts errCode as the Code extra on the RequestBroadcast action. The page
 * then finishes without showing any UI; appId is only an alias of APP_ID.
 */
package com.jallalor.mds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回到本页: 结果 (Code = errCode, 0 为成功) 以广播交给商城页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    public static final String appId = APP_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent("com.jallalor.mds.fragment.RequestBroadcast");
        intent.putExtra("Code", resp.errCode);
        sendBroadcast(intent);
    }
}
