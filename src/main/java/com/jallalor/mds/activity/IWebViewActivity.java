/*
 * Hosts a web page in a WebView and bridges it to native features: it loads the page URL from the
 * launching intent, with a guid query added, and sets up the WebView and the "jsCallApp"
 * JavaScript interface. Native results are pushed back into the page through WebViewJsBridge. A
 * location request runs through checkLocationPermission, the permission callbacks,
 * checkLocationEnabled and the Baidu listener. It always ends by filling locationParams and
 * posting message 100001, whose handler delivers the result to JavaScript. EventBus events for
 * WeChat auth and devices are forwarded to the page the same way.
 */
package com.jallalor.mds.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.jallalor.lib.share.wechat.event.WxAuthEvent;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.event.DeviceEvent;
import com.jallalor.mds.sdk.httpbean.ParamsBean;
import com.jallalor.mds.sdk.httpbean.WebLocationBean;
import com.jallalor.mds.sdk.location.LocationHelper;
import com.jallalor.mds.sdk.location.PermissionUtils;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionChecker;
import com.jallalor.mds.sdk.permission.PermissionHelper;
import com.jallalor.mds.sdk.widget.CurrencyRefreshLayout;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.view.FloatLayout;
import com.jallalor.mds.view.progressBar.ProgressBar;
import com.jallalor.mds.webview.AppWebViewClient;
import com.jallalor.mds.webview.WebJsInterface;
import com.jallalor.mds.webview.WebViewJsBridge;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IWebViewActivity extends BaseActivity implements PermissionCallback {

    protected static Dialog sharedDialog = null;
    private WebView webView;
    private WebJsInterface jsInterface;
    private String title;
    private String url;
    private String description;
    private ProgressBar progressBar;
    /**
     * Mode flag from the intent extra "result": "word" disables in-page back navigation, and
     * "Splash" makes back go through the page's jsGoback and makes exitPage set result code 1101.
     */
    private String result;
    private String guid;
    /**
     * Recreated on every checkLocationPermission call, so each location request starts from a
     * fresh bean; both the success and failure paths write into it before posting 100001.
     */
    private ParamsBean locationParams;
    private LocationReceiver locationListener;
    private CurrencyRefreshLayout refreshLayout;
    /**
     * Set by onActivityResult for request 1003, the settings screen opened from
     * showLocationDialog; the next onStart consumes and clears it.
     */
    private boolean resumeAfterSettings = false;
    /**
     * Created with the looper of the thread that builds the activity, so message 100001 calls into
     * the WebView on that thread even when a location callback arrives elsewhere.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100001) {
                WebViewJsBridge.appCallJsLocation(webView, locationParams);
            }
        }
    };

    /**
     * Reads the intent extras, configures the title bar and WebView, then loads the page;
     * webSetting must run before loadUrl so the JavaScript interface and client are in place for
     * the first load.
     */
    @Override
    public void initData() {
        url = getIntent().getStringExtra("URL");
        title = getIntent().getStringExtra("TITLE");
        result = getIntent().getStringExtra("result");
        guid = getIntent().getStringExtra("GUID");
        description=getIntent().getStringExtra("DESCRIPTION");
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setTitle(title, Color.TRANSPARENT);
            mTitleView.setTitleVisibility(View.VISIBLE);
        } else {
            mTitleView.setTitleVisibility(View.GONE);
        }
        mTitleView.setButtonsVisibility(false, View.GONE, View.GONE);
        mTitleView.setRightButton(View.GONE, "",null);
        webSetting(webView);
        progressBar.setProgress(0);

        if (TextUtils.isEmpty(url)) {
            url = "https://h5-dev.example/a/recruit";
        }
        webView.loadUrl(appendGuid(url));
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));

        //webview 加载进度条
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);
        initView();
    }

    /**
     * Only request code 1003 matters; any result code counts, because onStart re-checks whether
     * location services are actually on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003) {
            resumeAfterSettings = true;
        }
    }

    /**
     * Pending 100001 messages are removed before teardown, so no location result is pushed into a
     * WebView that is being destroyed; location updates are also stopped.
     */
    @Override
    protected void onDestroy() {
        if (jsInterface != null) {
            jsInterface.onDestroy();
        }
        jsInterface = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        LocationHelper.getInstance(context).stop();
        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1000, sticky = true)
    public void onEvent(final Object event) {
        if (isFinishing() || isDestroyed()) return;

        if (event instanceof WxAuthEvent) {
            WxAuthEvent authEvent = (WxAuthEvent) event;
            // Only a successful WeChat authorization (errCode 0) whose type is "C80PLUS" passes
            // its code to the page; other auth events are ignored.
            if (authEvent.errCode == 0 && "C80PLUS".equals(authEvent.type)) {
                WebViewJsBridge.appCallJsWxAuthCode(webView, authEvent.code);
            }
        } else if (event instanceof DeviceEvent) {
            DeviceEvent deviceEvent = (DeviceEvent) event;
            WebViewJsBridge.appCallJsAddDevice(webView, deviceEvent.device);
        }
    }

    /**
     * 网页可后退时先后退，否则返回或退出页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through WebView history whenever there is any, except in "word" mode; this
        // first branch does not check the key action, so both down and up events of a back press
        // are consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && !"word".equals(result)) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!TextUtils.isEmpty(result) && result.equals("Splash")) {
                // In "Splash" mode the page decides how to leave: the native side calls appCallJs
                // with linkUrl "/jsMethod/jsGoback" instead of finishing.
                WebLocationBean params = new WebLocationBean();
                params.setLinkUrl("/jsMethod/jsGoback");
                String content = GsonUtils.toJsonStr(params);
                webView.loadUrl("javascript:appCallJs(" + content + ")");
            } else {
                exitPage();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On returning from the location settings screen, locating resumes if the user turned
        // services on; otherwise the page receives a failed result.
        if (resumeAfterSettings) {
            if (PermissionUtils.isLocationEnabled(context)) {
                LocationHelper.getInstance(context).requestLocation(locationListener);
            } else {
                onLocationFailed();
            }
            resumeAfterSettings = false;
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        return 100010;
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    @Override
    public void requestPermissionsFail() {
        onLocationFailed();
    }

    @Override
    public void requestPermissionsSuccess() {
        checkLocationPermission();
    }

    /**
     * When services are off, the dialog takes over; otherwise two app-op checks on fine location
     * run, and if either returns 1, PermissionUtils.enableLocation is called instead of requesting
     * a fix.
     */
    public void checkLocationEnabled() {
        if (!PermissionUtils.isLocationEnabled(context)) {
            showLocationDialog();
        } else {
            int opMode = PermissionUtils.checkOpMode(context, 2, AppOpsManager.OPSTR_FINE_LOCATION);
            int opModeAlt = PermissionUtils.checkOpMode(context, 1, AppOpsManager.OPSTR_FINE_LOCATION);
            if (1 == opMode || 1 == opModeAlt) {
                PermissionUtils.enableLocation(context);
            } else {
                LocationHelper.getInstance(context).requestLocation(locationListener);
            }
        }
    }

    /**
     * 返回
     */
    public void exitPage() {
        // Result code 1101 with an empty intent is set only in "Splash" mode, so the caller can
        // tell a back exit from this page; every other mode just finishes.
        if (!TextUtils.isEmpty(result) && result.equals("Splash")) {
            Intent intent = new Intent();
            setResult(1101, intent);
        }
        finish();
    }

    private void showLocationDialog() {
        // Cancel reports failure to the page; the positive button opens location settings with
        // request code 1003 so onActivityResult and onStart can resume the flow.
        new AlertDialog.Builder(context).setTitle(getString(R.string.str_location_service_title)).setMessage(getString(R.string.str_location_service_message)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onLocationFailed();
            }
        }).setPositiveButton(getString(R.string.str_location_goto_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivityForResult(intent, 1003);
                } catch (ActivityNotFoundException ex) {
                    // Fallback when no activity handles the location-settings action: the same
                    // intent is retried with the general settings action and the same request
                    // code.
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        startActivityForResult(intent, 1003);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).show();
    }

    public void checkLocationPermission() {
        // Entry point of the location flow: it resets the result bean, then either asks for
        // permissions, whose callbacks lead back here or to failure, or starts locating directly.
        locationParams = new ParamsBean();
        if (!PermissionChecker.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            mPermissionHelper.requestPermissions();
        } else {
            startLocating();
        }
    }

    /**
     * 百度定位
     */
    private void startLocating() {
        // A new listener is created per request, so onStart and checkLocationEnabled always pass
        // the one belonging to the current locationParams.
        locationListener = new LocationReceiver();
        checkLocationEnabled();
    }

    private class LocationReceiver extends BDAbstractLocationListener {

        /**
         * A non-null fix is written as strings, for example latitude 30.5 becomes "30.5", and
         * updates are stopped so only one result is delivered per request.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                locationParams.setLatitude(latitude + "");
                locationParams.setLongitude(longitude + "");
                locationParams.setCity(location.getCity());
                locationParams.setSuccess(true);
                LocationHelper.getInstance(context).stop();
                handler.sendEmptyMessage(100001);
            } else {
                // A null location is reported as a failure, and the shared loading dialog is
                // dismissed.
                onLocationFailed();
                LoadingDialog.dismiss();
            }
        }
    }

    /**
     * Marks the current bean unsuccessful and sends it through the same 100001 path as a success,
     * so the page always gets one answer; it relies on checkLocationPermission having created
     * locationParams.
     */
    private void onLocationFailed() {
        locationParams.setSuccess(false);
        handler.sendEmptyMessage(100001);
    }

    private void onRefresh(RefreshLayout layout) {
        handler.postDelayed(() -> loadPage(), 100);
    }

    private String appendGuid(String url) {
        String newUrl = url;
        if (!TextUtils.isEmpty(guid)) {
            newUrl = url + (url.contains("?") ? "&" : "?") + "guid=" + guid + "&clientId=YOUR_CLIENT_ID";
        }
        return newUrl;
    }

    private void loadPage() {
        webView.loadUrl(appendGuid(url));
        refreshLayout.finishRefresh();
    }

    /**
     * Some settings are set twice; the later call wins, so built-in zoom controls end up off while
     * zoom support stays on.
     */
    private void webSetting(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(false);// 设置是否允许WebView使用File协议
        settings.setSavePassword(false);// 设置WebView是否保存密码
        settings.setSaveFormData(true);// 设置WebView是否保存表单数据
        settings.setJavaScriptEnabled(true);// 设置是否允许执行JavaScript脚本
        jsInterface = new WebJsInterface(this);
        webView.addJavascriptInterface(jsInterface, "jsCallApp");// 定义插件监听器
        settings.setUseWideViewPort(true);//自适应手机屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        // 开启 DOM storage API
        settings.setDomStorageEnabled(true);
        // 设置使支持缩放
        settings.setSupportZoom(true);
        // 设置出现缩放工具 是否使用 WebView 内置的缩放组件，由浮动在窗口上的缩放控制和手势缩放控制组成
        settings.setBuiltInZoomControls(false);//隐藏H5页面缩放按钮
        settings.setAppCacheEnabled(true);//开启Application Caches
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
        settings.setDomStorageEnabled(true); // 开启DOM storage API
        // Mixed content is blocked only when SDK_INT is above 21; at 21 and below the WebView
        // default applies.
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);//允许加载网络图片
        // Pages see the default user agent followed by ";hjgapp,h5_v1".
        settings.setUserAgentString(settings.getUserAgentString() + ";hjgapp,h5_v1");
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        settings.setDisplayZoomControls(false);//去掉webview上的缩放控件
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new AppWebViewClient(this));//修改webview的client
    }

    public void initView() {
        webView = (WebView) findViewById(R.id.webView);
        refreshLayout = (CurrencyRefreshLayout) findViewById(R.id.refresh_layout);
        progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
        mPermissionHelper = new PermissionHelper(this, this);
        // The floating close button leaves through exitPage, so it follows the same "Splash"
        // result rule as the back key.
        FloatLayout advertiseCloseLayout = (FloatLayout) findViewById(R.id.advertise_close_layout);
        advertiseCloseLayout.setCanFloat(true);
        advertiseCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
    }

}
