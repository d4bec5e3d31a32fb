/*
 * Shows a web page: initView sets the layout, then initData writes the TITLE extra into the title
 * view and loads the URL extra in the WebView, so it relies on that layout already being in place.
 */
package com.jallalor.mds.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;

/**
 * 打开外部网页: URL 与 TITLE
 */
public class ExternalWebViewActivity extends BaseActivity {
    @Override
    public void initData() {
        ((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("TITLE"));
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_external_web);
    }
}
