/*
 * Lets page JavaScript ask the hosting activity to check location permission, posting that check
 * to the UI thread.
 */
package com.jallalor.mds.webview;

import android.webkit.JavascriptInterface;

import com.jallalor.mds.activity.IWebViewActivity;

/**
 * 网页调用 App (jsCallApp): 请求定位, 结果由 appCallJs 交回网页
 */
public class WebJsInterface {
    private IWebViewActivity activity;

    public WebJsInterface(IWebViewActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void getLocation() {
        // JavaScript calls arrive off the UI thread, so the field is read once before the null
        // check and the check itself is posted.
        final IWebViewActivity page = activity;
        if (page != null) {
            page.runOnUiThread(page::checkLocationPermission);
        }
    }

    /**
     * Afterwards getLocation calls from the page do nothing.
     */
    public void onDestroy() {
        activity = null;
    }
}
