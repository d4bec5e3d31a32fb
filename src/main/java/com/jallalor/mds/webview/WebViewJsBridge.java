/*
 * Sends data from the app to the loaded page by calling its appCallJs function with one JSON
 * argument: a location bean, a WeChat auth code or a device string.
 */
package com.jallalor.mds.webview;

import android.webkit.WebView;

import com.jallalor.mds.sdk.httpbean.ParamsBean;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * App 调用网页: javascript:appCallJs(参数 JSON)
 */
public class WebViewJsBridge {
    public static void appCallJsLocation(WebView webView, ParamsBean params) {
        appCallJs(webView, params);
    }

    public static void appCallJsWxAuthCode(WebView webView, String code) {
        // Each call sends a one-key object; a code "abc" becomes appCallJs({"code":"abc"}).
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        appCallJs(webView, params);
    }

    public static void appCallJsAddDevice(WebView webView, String device) {
        Map<String, Object> params = new HashMap<>();
        params.put("device", device);
        appCallJs(webView, params);
    }

    private static void appCallJs(WebView webView, Object params) {
        // A javascript: URL makes loadUrl run the script in the current page, with the JSON
        // inlined as an object literal.
        webView.loadUrl("javascript:appCallJs(" + GsonUtils.toJsonStr(params) + ")");
    }
}
