/*
 * Decides per URL whether the WebView loads it or the system opens it with a view intent.
 */
package com.jallalor.mds.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页内打开 http/https, 其他协议 (tel:, weixin: 等) 交给系统
 */
public class AppWebViewClient extends WebViewClient {
    private final Context context;

    public AppWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The prefix test is case-sensitive, so only lowercase http: and https: stay in the page.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If no app handles the scheme, the exception is only logged; true is still returned, so
        // the WebView never tries to load that URL.
        return true;
    }
}
