/*
 * Shows a web page in a WebView, adding the stored guid to its query when one is present, and sets
 * the screen title each time the activity resumes. Links starting with "tel:" open the phone
 * dialer instead of loading. For HTML5 fullscreen content, the chrome client hides the WebView's
 * grandparent container and puts the supplied view in that container's parent; hiding it undoes
 * this. The fields customView and customViewCallback carry that state between the show and hide
 * callbacks. The back key walks the page history before leaving the screen.
 */
package com.jallalor.mds.novel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.storage.ToastUtils;

/**
 * 课程
 */

public class ServiceActivity extends BaseActivity
{
	private WebView webView;
	/**
	 * The fullscreen view from onShowCustomView; it is non-null only while shown.
	 */
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	@SuppressLint({"InlinedApi", "SetJavaScriptEnabled", "NewApi"})
	private void setupWebView(WebView webView, String url)
	{
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// The scale is a percentage, so pages open at 20% and can be zoomed by pinch while the
		// zoom buttons stay hidden.
		webView.setInitialScale(20);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true stops the WebView from loading the tel URL itself; any other URL
				// returns false and loads in place.
				if (url.startsWith("tel:"))
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
					}
					catch (Exception e)
					{
						// If no app can dial, startActivity throws, and the user sees a toast
						// instead.
						ToastUtils.showToast(context, getString(R.string.str_action_dial_fail_toast));
					}
					return true;
				}

				return false;
			}
		});
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onHideCustomView()
			{
				super.onHideCustomView();

				// A hide with no view shown does nothing.
				if (customView == null)
				{
					return;
				}

				if (customViewCallback != null)
				{
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}

				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

				// The view was added to the grandparent's parent, so removing it and showing the
				// grandparent again restores the normal layout.
				if (customView != null && customView.getParent() != null)
				{
					((ViewGroup)customView.getParent()).removeView(customView);
					if (webView.getParent().getParent() != null)
					{
						((ViewGroup)webView.getParent().getParent()).setVisibility(View.VISIBLE);
					}
				}
				customView = null;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback)
			{
				super.onShowCustomView(view, callback);

				// While a callback is still held, that callback is told its view is hidden and
				// cleared, and the new view is not added.
				if (customViewCallback != null)
				{
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
					return;
				}

				getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// This expects the WebView to sit two levels below a container whose parent is a
				// ViewGroup; the container is hidden and the view fills that parent.
				ViewGroup parent = (ViewGroup)webView.getParent().getParent();
				parent.setVisibility(View.GONE);
				((ViewGroup)parent.getParent()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				customView = view;
				customViewCallback = callback;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void initView(Bundle savedInstanceState)
	{
		// Set before setContentView so the WebView is built in a hardware-accelerated window.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setContentView(R.layout.activity_service);

		webView = findViewById(R.id.webViewQiXiuXueYuan);
		String guid = mSharedFileUtils.getGuid();
		String url;
		if (!TextUtils.isEmpty(guid))
		{
			url = "https://portal.example/service/index" + "?guid=" + guid + "&clientId=" + "YOUR_CLIENT_ID";
		}
		else
		{
			url = "https://portal.example/service/index";
		}
		setupWebView(webView, url);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down event is handled; with no page history it returns false, so
				// the activity handles back as usual.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (webView.canGoBack())
					{
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public void initData()
	{

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mTitleView.setTitle(getString(R.string.str_lessons), 0);
	}
}
