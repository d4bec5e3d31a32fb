/*
 * Shows one message: it reads the record passed as JSON under "MessageRecordBean", shows its
 * formatted push time, renders its rich text as HTML in a WebView and uses its title as the screen
 * title. Views are looked up in initData, so the layout set in initView must already be in place.
 */
package com.jallalor.mds.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.jpush.MessageRecordBean;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.util.DateUtils;

public class MessageDetailActivity extends BaseActivity {
    private WebView messageWebView;
    private TextView messageTimeTextView;

    private String buildHtmlPage(String s) {
        // Wraps the fragment in a full page whose viewport fits the device width, scales images to
        // full width and zeroes all margins.
        String content = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:100%; height:auto;}*{margin:0px;}</style></head><body>" + s + "</body></html>";
        return content;
    }

    @Override
    public void initData() {
        MessageRecordBean model=GsonUtils.fromJson(getIntent().getStringExtra("MessageRecordBean"),MessageRecordBean.class);
        messageTimeTextView = (TextView) findViewById(R.id.MessageTimeTextView);
        messageWebView = (WebView) findViewById(R.id.MessageTextView);
        messageTimeTextView.setText(DateUtils.formatTime(model.getPushTime()));
        // A null base URL and UTF-8 are used, so the page is rendered only from the wrapped
        // string.
        messageWebView.loadDataWithBaseURL(null,buildHtmlPage(model.getRichText()),"text/html","utf-8",null);
        mTitleView.setTitle(model.getTitle(),0);
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_detail);
    }
}
