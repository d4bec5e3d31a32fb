/*
 * Hosts a mall page in a WebView and links it to login and WeChat Pay. Startup registers a
 * receiver, adds JavaScript bridges under the names "Order", "Order1" and "Order2", sets up the
 * WeChat API and loads the order page, adding the guid only when a session token exists. A bridge
 * call saves any value it gets, such as a product id or a service URL, then opens LoginActivity
 * with request code 0 to 3. onActivityResult uses that code to pick the page to load. A pay
 * request goes to WeChat, and its result comes back as a broadcast whose "Code" extra picks the
 * toast and page. The receiver is unregistered in onDestroy.
 */
package com.jallalor.mds.novel;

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
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.WXPayEntryActivity;
import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.fragment.ShoppingCartFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.dialog.DialogHelper;
import com.jallalor.mds.dialog.DialogHelper.DialogBuilder;
import com.jallalor.mds.sdk.common.util.log.LogUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends AnalyseActivity
{
	/**
	 * The tag takes the fragment class's simple name, not this activity's.
	 */
	private static final String TAG = ShoppingCartFragment.class.getSimpleName();
	private WebView webView;

	/**
	 * Created on first registration and set to null after unregistering, so it is unregistered at
	 * most once.
	 */
	private RequestBroadcast requestBroadcast;
	/**
	 * The no-network dialog while it is open; each button sets it back to null.
	 */
	private DialogHelper dialog;
	private IWXAPI wxApi;

	/**
	 * Set by ProdutView before login and read by request code 2 in onActivityResult.
	 */
	private String productId;
	/**
	 * Set by FunctionView and read by request code 1 after login.
	 */
	private String functionUrl;
	/**
	 * Read at startup and again after each login result, because login may store a new guid.
	 */
	private String guid;


	@SuppressLint({"InlinedApi", "SetJavaScriptEnabled", "NewApi"})
	private void loadWebPage(WebView webView, String url)
	{
		// This runs on every page switch, so settings and a fresh client are applied again before
		// each loadUrl.
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webView.setInitialScale(20);
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// A null URL returns false, so the WebView handles it.
				if (url == null)
				{
					return false;
				}
				if (url.startsWith("http:") || url.startsWith("https:"))
				{
					// Mall pages stay in this WebView; other http or https pages open in an
					// outside app.
					if (ShoppingCartFragment.isMallUrl(url))
					{
						return false;
					}
					// 站外页面交给浏览器，不在带商城接口的页面中打开
					try
					{
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return true;
				}
				// For a link that is not http or https, with no session token, login opens with
				// code 3 and the link is dropped. With a token, the link goes to ACTION_VIEW. Both
				// paths return true, so the WebView never loads it.
				if (TextUtils.isEmpty(mSharedFileUtils.getSessionToken()))
				{
					startLoginForResult(3, 3);
				}
				else
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						getActivity().startActivity(intent);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		webView.loadUrl(url);
	}

	private void loadShoppingPage(WebView webView)
	{
		// A guest loads the page without a guid and login starts at once. A successful login (code
		// 3) loads the guid URL, and a cancel reloads the guest URL.
		if (TextUtils.isEmpty(mSharedFileUtils.getSessionToken()))
		{
			loadWebPage(webView, AppConfig.umallOrderUrl + "YOUR_CLIENT_ID");
			startLoginForResult(3, 3);
		}
		else
		{
			loadWebPage(webView, AppConfig.umallOrderUrl + "YOUR_CLIENT_ID" + "&guid=" + guid);
		}
	}

	private void registerBroadcastReceiver()
	{

		if (requestBroadcast == null)
		{
			requestBroadcast = new RequestBroadcast();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jallalor.mds.fragment.RequestBroadcast");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

		// Registered on the activity; onDestroy must unregister it.
		getActivity().registerReceiver(requestBroadcast, filter);
	}

	private void registerWxApp()
	{
		wxApi = WXAPIFactory.createWXAPI(getActivity(), WXPayEntryActivity.appId, false);
		wxApi.registerApp(WXPayEntryActivity.appId);
	}

	// 传入 true 时不做任何处理
	private void checkNetworkAndReload(boolean hidden)
	{
		if (hidden)
		{
			return;
		}
		// A result of 0 means no network. Otherwise any open dialog is closed and the current page
		// reloads.
		if (NetWorkUtils.isNetworkAvailable(getActivity()) == 0)
		{
			showNoNetworkDialog();
		}
		else
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
			webView.reload();
		}
	}

	private void initWebView()
	{

		registerBroadcastReceiver();
		webView.addJavascriptInterface(new OrderListJsInterface(), "Order");
		webView.addJavascriptInterface(new ProductViewJsInterface(), "Order");
		webView.addJavascriptInterface(new FunctionViewJsInterface(), "Order2");
		webView.addJavascriptInterface(new WxPayJsInterface(), "Order1");
		// The guid must be read before loadShoppingPage, which appends it. wxApi must also exist
		// before the page can call wxPay.
		guid = mSharedFileUtils.getGuid();
		registerWxApp();
		loadShoppingPage(webView);
	}

	private void startLoginForResult(int requestCode, int from)
	{
		// Every caller passes 3 for "LOGIN_FROM"; the request code alone picks the page loaded
		// after login.
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("LOGIN_FROM", from);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	private void unregisterBroadcastReceiver()
	{
		if (requestBroadcast != null)
		{
			getActivity().unregisterReceiver(requestBroadcast);
			requestBroadcast = null;
		}
	}

	@Override
	public void initView(Bundle savedInstanceState)
	{
		setContentView(R.layout.fragment_shopping_cart);
		webView = findViewById(R.id.webViewJbtShopping);
		initWebView();
	}

	@Override
	public void initData()
	{

	}


	// 登录返回后按请求码加载对应页面
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		guid = mSharedFileUtils.getGuid();

		// Only 206 (logged in) and 208 (cancelled) change the page; any other result leaves it as
		// it is.
		if (resultCode == 206)
		{

			switch (requestCode)
			{

				case 3:
					loadWebPage(webView, AppConfig.umallOrderUrl + "YOUR_CLIENT_ID" + "&guid=" + guid);

					break;
				case 2://商品详情
					loadWebPage(webView, AppConfig.productViewUrl + "YOUR_CLIENT_ID" + "&guid=" + guid + "&id=" + productId);
					break;
				case 1:// 服务
					// A service URL that is not a mall URL loads nothing. Parameters are added
					// with '&', so the saved URL must already have a query string.
					if (ShoppingCartFragment.isMallUrl(functionUrl))
					{
						loadWebPage(webView, functionUrl + "&customerno=" + "YOUR_CLIENT_ID" + "&guid=" + guid);
					}
					break;
				case 0:// 订单

					loadWebPage(webView, AppConfig.orderListUrl + "YOUR_CLIENT_ID" + "&guid=" + guid);
					break;
				default:
					break;
			}
		}
		else if (resultCode == 208)
		{
			//取消登录
			loadWebPage(webView, AppConfig.umallOrderUrl + "YOUR_CLIENT_ID");
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregistering here pairs with the registration made in initView.
		unregisterBroadcastReceiver();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		checkNetworkAndReload(true);
	}


	public void showNoNetworkDialog()
	{
		DialogBuilder builder = new DialogBuilder(context);
		builder.setMessage(getString(R.string.no_network));
		builder.setPositiveButton(getString(R.string.str_alert_info_confirm), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
				dialog.dismiss();
				// Clears the field so a later reload does not dismiss a dialog that is already
				// closed.
				ShoppingCartActivity.this.dialog = null;
			}
		});
		builder.setNegativeButton(getString(R.string.str_alert_info_cacel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				ShoppingCartActivity.this.dialog = null;
			}
		});
		dialog = builder.create();
		dialog.setOwnerActivity((Activity)context);
		// Only the two buttons can close the dialog; back and outside taps are ignored.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	// 商品详情页响应事件
	// 与订单列表同名注册（"Order"），页面的两个调用都由它响应
	class ProductViewJsInterface extends OrderListJsInterface
	{
		@JavascriptInterface
		public void ProdutView(String product)
		{

			// The id is stored before login because the page is built only when onActivityResult
			// sees code 2.
			productId = product;
			startLoginForResult(2, 3);
		}
	}

	// 订单列表页面，响应事件
	class OrderListJsInterface
	{
		@JavascriptInterface
		public void OrderList()
		{

			startLoginForResult(0, 3);
		}
	}

	// 服务页面，响应事件
	class FunctionViewJsInterface
	{
		@JavascriptInterface
		public void FunctionView(String functionUrl)
		{
			ShoppingCartActivity.this.functionUrl = functionUrl;
			startLoginForResult(1, 3);

		}
	}

	// 微信支付
	class WxPayJsInterface
	{
		@JavascriptInterface
		public void wxPay(String Param)
		{
			// Both checks must pass: WeChat is installed and supports the API. Otherwise a toast
			// says it is missing.
			boolean isPaySupported = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
			if (isPaySupported)
			{
				//解析服务器返回的数据
				JSONObject jsonObject = null;
				try
				{
					jsonObject = new JSONObject(Param);

					// With no "retcode", the JSON must hold all seven prepay fields. A missing one
					// makes getString throw, and the catch shows the failure toast.
					if (!jsonObject.has("retcode"))
					{
						PayReq req = new PayReq();
						req.appId = jsonObject.getString("appid");
						req.partnerId = jsonObject.getString("partnerid");
						req.prepayId = jsonObject.getString("prepayid");
						req.packageValue = jsonObject.getString("package");
						req.nonceStr = jsonObject.getString("noncestr");
						req.timeStamp = jsonObject.getString("timestamp");
						req.sign = jsonObject.getString("sign");

						// The pay result is not returned here; it comes back later as a broadcast
						// with a "Code" extra.
						wxApi.sendReq(req);
					}
					else
					{
						LogUtils.log("--PAY_GET", "服务器返回错误" + jsonObject.getString("retmsg"));
						ToastUtils.showToastWithDuration(getActivity(), getString(R.string.weixin_serverfailue), Toast.LENGTH_SHORT);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					ToastUtils.showToastWithDuration(getActivity(), getString(R.string.weixin_serverfailue), Toast.LENGTH_SHORT);
				}

			}
			else
			{
				ToastUtils.showToastWithDuration(getActivity(), getString(R.string.weixin_unexit), Toast.LENGTH_SHORT);
			}
		}
	}

	// 广播
	public class RequestBroadcast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (!TextUtils.isEmpty(action) && action.equals("android.net.conn.CONNECTIVITY_CHANGE")
					&& !isDestroyed() && !isFinishing())
			{
				checkNetworkAndReload(true);
			}

			// Without the extra, the code defaults to 10 and matches no case, so a connectivity
			// broadcast shows no toast.
			int code = intent.getIntExtra("Code", 10);
			switch (code)
			{
				case 0: // 支付成功

					ToastUtils.showToastWithDuration(getActivity(), getString(R.string.weixin_success),
							Toast.LENGTH_SHORT);
					// On success, the payment success page loads with the current guid.
					loadWebPage(webView, "http://mall.example:8080/emall-portal/pay/pay_suc.html?" + "customerno=" + "YOUR_CLIENT_ID" + "&guid=" + guid);
					break;
				case -2: // 取消支付

					// Cancel (-2) and error (-1) show the same failure toast and leave the page as
					// it is.
					ToastUtils.showToastWithDuration(getActivity(), getString(R.string.weixin_failue),
							Toast.LENGTH_SHORT);
					break;
				case -1: // 支付出错

					ToastUtils.showToastWithDuration(getActivity(), getString(R.string.weixin_failue),
							Toast.LENGTH_SHORT);
					break;
				default:
					break;

			}

		}
	}

}
