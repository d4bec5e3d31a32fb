/*
 * Shows a web search results page for a diagnostic fault code inside a WebView. initData uses the
 * views bound in initView, so it relies on initView having run first. initData reads the
 * "titleleader" and "fault_code" extras, renders the path, builds a query from a path entry plus
 * the code, and loads the results. Links opened from the page load in the same WebView.
 */
package com.jallalor.mds.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.utils.DiagnosisUtils;
import com.jallalor.mds.view.EllipSizeTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BaiDuSearchActivity extends BaseActivity {

    private WebView webView;
    private EllipSizeTextView cbPathText;
    private IntentTitleLeader intentTitleLeader;

    @Override
    public void initData() {
        intentTitleLeader =
                (IntentTitleLeader) getIntent().getExtras().getSerializable("titleleader");
        // Path display errors are caught so the search still loads.
        try {
            DiagnosisUtils.showPath(intentTitleLeader.getMapLeader(), context, cbPathText,
                    mTvSecondPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String dtcCode = getIntent().getExtras().getString("fault_code");
        // The second path entry is the default term; when it equals the fixed escaped string, the
        // first entry is used instead.
        String searchTerm = (String) intentTitleLeader.getMapLeader().get(1);
        if (searchTerm.equals("\u81ea\u52a8\u626b\u63cf")) {
            searchTerm = (String) intentTitleLeader.getMapLeader().get(0);
        }
        // Keeps only the text before the first "==", so "Engine==ECU" becomes "Engine".
        if (!TextUtils.isEmpty(searchTerm) && searchTerm.contains("==")) {
            searchTerm = searchTerm.substring(0, searchTerm.indexOf("=="));
        }

        try {
            // Term and code are joined by a space and UTF-8 encoded, so "Engine P0300" is sent as
            // wd=Engine+P0300.
            webView.loadUrl("http://www.baidu.com/s?&ie=utf-8&oe=UTF-8&wd=" + URLEncoder.encode(searchTerm + " " + dtcCode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Loading the request in this view and returning true keeps navigation inside the WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    //低版本逻辑... ...
                    view.loadUrl(request.toString());
                }
                return true;
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_baidu_search_layout);
        cbPathText = (EllipSizeTextView) findViewById(R.id.tvCbPath);
        mTvSecondPath = (TextView) findViewById(R.id.tvSecondPath);
        webView = (WebView) findViewById(R.id.wvBaiDu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the Bluetooth connection state view every time the screen resumes.
        hideBluetoothConnectStateView();
    }
}
