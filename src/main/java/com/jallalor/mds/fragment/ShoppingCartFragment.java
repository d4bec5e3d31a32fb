/*
 * Shows the shopping mall inside a WebView and connects its pages to native login, browser
 * hand-off and WeChat Pay. initView builds the view, registers the receiver and the JavaScript
 * bridges, then loads the mall page. Bridge callbacks store a product id or page URL and start
 * login with a request code; onActivityResultEx reads that code and loads the matching page with
 * the refreshed guid. RequestBroadcast reloads the page when connectivity returns and reports
 * payment results. The receiver is registered in initView and released in onDestroyView.
 */
package com.jallalor.mds.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.WXPayEntryActivity;
import com.jallalor.mds.base.BaseFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.common.util.log.LogUtils;
import com.jallalor.mds.widget.AlertDialogFactory;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城页面.
 *
 */
public class ShoppingCartFragment extends BaseFragment {

	private static final String TAG = ShoppingCartFragment.class
			.getSimpleName();
	/**
	 * Set while the no-network dialog is showing and cleared by either of its buttons, so
	 * handleNetworkState only dismisses a dialog that is still open.
	 */
	private AlertDialogFactory networkDialog;
	private WebView webView;
	private RequestBroadcast requestBroadcast;
	/**
	 * Read again from shared storage in onActivityResultEx, because a login that has just finished
	 * may have changed it.
	 */
	private String guid;
	private IWXAPI wxApi;
	/**
	 * Written by the page's ProdutView call and read back when the login result with request code
	 * 2 arrives.
	 */
	private String productId;
	/**
	 * Written by the FunctionView bridge and loaded after login with request code 1, but only if
	 * isMallUrl accepts it.
	 */
	private String functionUrl;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_shopping_cart,
				container, false);

		webView = view.findViewById(R.id.webViewJbtShopping);

		initWebView();
		return view;
	}

	/**
	 * 描述：初始化webView.
	 */
	private void initWebView() {
		registerNetworkReceiver();
		webView.addJavascriptInterface(new OrderListInterface(), "Order");
		// Registered under the same name "Order" as the line above, so this object replaces it; it
		// extends OrderListInterface, so OrderList stays callable from the page.
		webView.addJavascriptInterface(new ProductViewInterface(), "Order");
		webView.addJavascriptInterface(new FunctionViewInterface(), "Order2");
		/** 微信 */
		webView.addJavascriptInterface(new WxPayInterface(), "Order1");
		guid = mSharedFileUtils.getGuid();
		registerWxApi();
		loadCartPage(webView);
	}

	/**
	 * 描述：加载商城页面，未登录时跳转登录.
	 * 
	 * @param webView
	 */
	private void loadCartPage(WebView webView) {
		// With no session token the mall page loads without a guid and login starts at once; its
		// result (request code 3) reloads the page with the guid.
		if (TextUtils.isEmpty(mSharedFileUtils.getSessionToken())) {
			loadWebUrl(webView, AppConfig.umallOrderUrl + "0180298");
			startLoginActivityForResult(3, 3);
		} else {
			loadWebUrl(webView, AppConfig.umallOrderUrl + "0180298" + "&guid="
					+ guid);
		}
	}

	/**
	 * 描述：登陆验证.
	 * 
	 * @param requestCode
	 * @param loginFrom
	 */
	private void startLoginActivityForResult(int requestCode,
			int loginFrom) {
		Intent intent = new Intent();
		intent.setClass(getHostActivity(), LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("LOGIN_FROM", loginFrom);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 描述: 注册微信支付.
	 */
	private void registerWxApi() {
		wxApi = WXAPIFactory.createWXAPI(getHostActivity(),
				WXPayEntryActivity.APP_ID, false);
		wxApi.registerApp(WXPayEntryActivity.APP_ID);
	}

	@SuppressLint({ "InlinedApi", "SetJavaScriptEnabled", "NewApi" })
	private void loadWebUrl(WebView webView, String url) {
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		// Starts the page at 20 percent scale; together with the wide viewport and zoom settings
		// above, this lets the page fit and be zoomed.
		webView.setInitialScale(20);
		// A new client is installed on every load, so any change to URL routing only needs to
		// happen in this one place.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself; returning true means the
				// app has handled it.
				boolean ret = false;
				if (url == null) {
					return ret;
				}
				// Non-web schemes never load in the WebView: without a session token login starts
				// instead, otherwise the system is asked to open the URI, and any failure there is
				// only printed.
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					if (TextUtils.isEmpty(mSharedFileUtils.getSessionToken())) {
						startLoginActivityForResult(3, 3);
					} else {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse(url));
							getHostActivity().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ret = true;
				} else if (!isMallUrl(url)) {
					// 站外页面交给浏览器，不在带商城接口的页面中打开
					try {
						getHostActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					ret = true;
				}
				return ret;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void setListener() {
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResultEx(int requestCode, int resultCode, Intent data) {
		super.onActivityResultEx(requestCode, resultCode, data);
		guid = mSharedFileUtils.getGuid();
		// Result codes other than 206 and 208 do nothing, as do unknown request codes under 206.
		if (resultCode == 206) {
			switch (requestCode) {
			case 0:
				loadWebUrl(webView, AppConfig.orderListUrl + "0180298" + "&guid="
						+ guid);
				break;
			case 2:
				loadWebUrl(webView, AppConfig.productViewUrl + "0180298"
						+ "&guid=" + guid + "&id=" + productId);
				break;
			case 1:
				// The stored URL came from page script, so it is loaded only when it is a web URL
				// on a mall host; otherwise this login result leaves the page unchanged.
				if (isMallUrl(functionUrl)) {
					loadWebUrl(webView, functionUrl + "&customerno=" + "0180298"
							+ "&guid=" + guid);
				}
				break;
			case 3:
				loadWebUrl(webView, AppConfig.umallOrderUrl + "0180298"
						+ "&guid=" + guid);
				break;
			}
		} else if (resultCode == 208) {
			// With this result code the mall page reloads without a guid, whatever the request
			// code was.
			loadWebUrl(webView, AppConfig.umallOrderUrl + "0180298");
		}
	}

	/**
	 * 描述：判断地址是否属于商城服务器.
	 * 
	 * @param url
	 */
	public static boolean isMallUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		String host = uri.getHost();
		String mallHost = Uri.parse(AppConfig.umallOrderUrl).getHost();
		// 订单列表与产品页在门户服务器上, 同属商城
		String portalHost = Uri.parse(AppConfig.productViewUrl).getHost();
		return host != null && (host.equalsIgnoreCase(mallHost) || host.equalsIgnoreCase(portalHost));
	}

	/**
	 * 添加注册广播网络改变.
	 * 
	 */
	private void registerNetworkReceiver() {
		// 网络变化监听.
		// 首次注册时先创建Broadcast
		if (requestBroadcast == null) {
			requestBroadcast = new RequestBroadcast();
		}
		// android.net.conn.CONNECTIVITY_CHANGE这个是网络状态改变的时候调用
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jallalor.mds.fragment.RequestBroadcast");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getHostActivity().registerReceiver(requestBroadcast, intentFilter);
	}

	/**
	 * 描述：网络变化及微信支付结果广播.
	 * 
	 */
	public class RequestBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
					// Uses isHidden() so a fragment that is not visible ignores connectivity
					// changes.
					handleNetworkState(isHidden());
				}
			}
			// A missing "Code" extra gives 10, which matches no case, so a plain connectivity
			// broadcast only does the network check above.
			int code = intent.getIntExtra("Code", 10);
			switch (code) {
			case 0:
				ToastUtils.show(getHostActivity(),
						getString(R.string.weixin_success),
						Toast.LENGTH_SHORT);
				// On payment success the WebView moves to a fixed success page that carries the
				// current guid.
				loadWebUrl(
						webView,
						"http://mall.example:8080/emall-portal/pay/pay_suc.html"
								+ "?customerno=" + "0180298" + "&guid=" + guid);
				break;
			case -1:
			case -2:
				ToastUtils.show(getHostActivity(),
						getString(R.string.weixin_failue),
						Toast.LENGTH_SHORT);
				break;

			}
		}

	}

	/**
	 * 描述：显示状态变化时检查网络.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		handleNetworkState(hidden);
	}

	/**
	 * 描述：网络变化,处理网络可用的情况
	 * 
	 * @param hidden
	 */
	private void handleNetworkState(boolean hidden) {
		if (hidden) {
			return;
		}
		// A result of 0 counts as offline: the dialog is shown and the page is not reloaded.
		if (NetWorkUtils.isNetworkAvailable(getHostActivity()) == 0) {
			showNoNetworkDialog();
			return;
		}

		if (null != networkDialog) {
			networkDialog.dismiss();
		}
		webView.reload();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregisterNetworkReceiver();
	}

	/**
	 * 解除注册.
	 * 
	 */
	private void unregisterNetworkReceiver() {
		if (null != requestBroadcast) {
			// Clearing the field after unregistering keeps a second call from unregistering twice
			// and lets registerNetworkReceiver build a fresh receiver.
			getHostActivity().unregisterReceiver(requestBroadcast);
			requestBroadcast = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 描述：无网络弹框，设置wifi.
	 * 
	 */
	public void showNoNetworkDialog() {
		AlertDialogFactory.Builder dlgBuilder = new AlertDialogFactory.Builder(context);
		dlgBuilder.setMessage(getString(R.string.no_network));
		dlgBuilder.setPositiveButton(
				getString(R.string.str_alert_info_confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent
								.setAction(Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
						dialog.dismiss();
						networkDialog = null;
					}
				});
		dlgBuilder.setNegativeButton(
				getString(R.string.str_alert_info_cacel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						networkDialog = null;
					}
				});
		// The dialog cannot be cancelled by back or by touching outside, so only its two buttons
		// close it, and both clear networkDialog.
		networkDialog = dlgBuilder.create();
		networkDialog.setOwnerActivity((Activity) context);
		networkDialog.setCancelable(false);
		networkDialog.setCanceledOnTouchOutside(false);
		networkDialog.show();
	}

	/**
	 * 描述:微信支付
	 * 
	 */
	class WxPayInterface {
		@JavascriptInterface
		public void wxPay( String url) {
			// WeChat must be installed and support the API; otherwise only the string resource
			// named weixin_unexit is shown as a toast.
			final boolean isInstalled = wxApi.isWXAppInstalled()
					&& wxApi.isWXAppSupportAPI();
			if (isInstalled) {
				try {
					JSONObject json = new JSONObject(url);
					if (!json.has("retcode")) {
						PayReq req = new PayReq();
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.packageValue = json
								.getString("package");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.sign = json.getString("sign");
						// The result comes back later as a broadcast with a "Code" extra, which
						// RequestBroadcast turns into a toast and, on 0, the success page.
						wxApi.sendReq(req);
					} else {
						LogUtils.log("--PAY_GET", "服务器返回错误"
								+ json.getString("retmsg"));
						ToastUtils.show(getHostActivity(),
								getString(R.string.weixin_serverfailue),
								Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtils.show(getHostActivity(),
						getString(R.string.weixin_unexit),
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * 描述：产品页. 与订单列表同名 (Order) 注册, 故也带订单列表的方法.
	 * 
	 */
	class ProductViewInterface extends OrderListInterface {
		@JavascriptInterface
		public void ProdutView(String id) {
			productId = id;
			startLoginActivityForResult(2, 3);
		}
	}

	/**
	 * 描述:订单列表.
	 * 
	 */
	class OrderListInterface {
		@JavascriptInterface
		public void OrderList() {
			startLoginActivityForResult(0, 3);
		}
	}

	/**
	 * 描述:功能页.
	 * 
	 */
	class FunctionViewInterface {
		@JavascriptInterface
		public void FunctionView(String url) {
			// Stores the URL without checking it; the check happens after login in
			// onActivityResultEx.
			functionUrl = url;
			startLoginActivityForResult(1, 3);
		}
	}

	/**
	 * 描述：返回事件.
	 */
	@Override
	public boolean onBackPressed() {
		// Returns false for every press; the fragment keeps no back-navigation state of its own.
		return false;
	}

}
