/*
 * Robolectric tests of the mall web page, both in ShoppingCartActivity and in the
 * ShoppingCartFragment of MallTabActivity. callJs invokes the page's Order, Order1 and Order2
 * handlers, which start the login for result. answerLogin takes that start and feeds a result code
 * back, and the page then loads a URL built from an AppConfig base, a customer value and, when
 * signed in, the guid. The tests also check which links the page's client keeps, the WeChat pay
 * answers, and the fragment's reload or Wi-Fi prompt when shown again.
 */
package com.jallalor.mds.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.WXPayEntryActivity;
import com.jallalor.mds.fragment.ShoppingCartFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MallTest extends AppTestSupport {
    /** The login that the page opened (LOGIN_FROM 3), answered with the code. */
    private static void answerLogin(Activity screen, int resultCode) {
        // Taking, not peeking, removes this login from the queue, so each answer pairs with
        // exactly one started login.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(3, login.getIntExtra("LOGIN_FROM", 0));
        // Delivers the result to the screen as if the login had finished with this code.
        shadowOf(screen).receiveResult(login, resultCode, null);
    }

    private static String url(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webViewJbtShopping)).getLastLoadedUrl();
    }

    @Test
    public void signedOutTheMallShowsThePublicPageAndSigningInShowsTheUsersMall() throws Exception {
        ShoppingCartActivity mall = tapAndStart(openHome(false), R.id.viewMall, ShoppingCartActivity.class);
        // Signed out, the page loads the order URL with only the client id and also starts the
        // login.
        assertEquals(AppConfig.umallOrderUrl + "YOUR_CLIENT_ID", url(mall));
        // Peeking leaves the login in the queue so answerLogin can take it later.
        Intent loginIntent = shadowOf(mall).peekNextStartedActivityForResult().intent;
        assertEquals(3, shadowOf(mall).peekNextStartedActivityForResult().requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText("tech01");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        login.findViewById(R.id.btLogin).performClick();
        waitFor(login::isFinishing);
        // A successful login finishes with 206, the code passed on to the mall, which then adds
        // the user's guid.
        assertEquals(206, shadowOf(login).getResultCode());

        answerLogin(mall, shadowOf(login).getResultCode());
        assertEquals(AppConfig.umallOrderUrl + "YOUR_CLIENT_ID&guid=guid-tech01", url(mall));
    }

    @Test
    public void thePagesLoginAnswersPickTheProductTheFunctionOrThePublicPage() throws Exception {
        ShoppingCartActivity mall = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        WebView page = mall.findViewById(R.id.webViewJbtShopping);
        // Discards the login started when the page opened, so each later answerLogin pairs with a
        // login started by the page's JavaScript.
        shadowOf(mall).getNextStartedActivityForResult();
        prefs.setGuid("guid-tech01");
        callJs(page, "Order", "ProdutView", "P100");
        answerLogin(mall, 206);
        // The product view URL takes the guid saved in prefs just above, then the product id as
        // &id=P100.
        assertEquals(AppConfig.productViewUrl + "YOUR_CLIENT_ID&guid=guid-tech01&id=P100", url(mall));
        callJs(page, "Order", "OrderList");
        answerLogin(mall, 206);
        assertEquals(AppConfig.orderListUrl + "YOUR_CLIENT_ID&guid=guid-tech01", url(mall));
        callJs(page, "Order2", "FunctionView", "https://other.example/f?x=1");
        answerLogin(mall, 206);
        // A function URL outside the mall is not loaded, so the page keeps the order list from the
        // previous step.
        assertEquals(AppConfig.orderListUrl + "YOUR_CLIENT_ID&guid=guid-tech01", url(mall));
        callJs(page, "Order2", "FunctionView", AppConfig.umallUrl + "?x=1");
        answerLogin(mall, 206);
        // A mall function URL keeps its own query and gets &customerno and &guid appended after
        // it.
        assertEquals(AppConfig.umallUrl + "?x=1&customerno=YOUR_CLIENT_ID&guid=guid-tech01", url(mall));
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(page, AppConfig.umallUrl + "?p=2"));
        // Mall links stay in the WebView (false), while any other link is handed to an outside
        // viewer through an intent carrying that URL.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://other.example/news"));
        assertEquals("https://other.example/news", nextStarted(mall).getDataString());
        callJs(page, "Order2", "FunctionView", AppConfig.umallUrl + "?x=2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(mall).peekNextStartedActivity()).setup().get();
        login.onBackPressed();
        // Backing out of the login returns a code that makes the page fall back to the public
        // order page without the guid.
        answerLogin(mall, shadowOf(login).getResultCode());
        assertEquals(AppConfig.umallOrderUrl + "YOUR_CLIENT_ID", url(mall));
    }

    @Test
    public void weChatPayIsNeverPaidHere() throws Exception {
        ShoppingCartActivity mall = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        WebView page = mall.findViewById(R.id.webViewJbtShopping);
        String order = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";
        callJs(page, "Order1", "wxPay", order);
        // With no WeChat installed, the pay call only toasts and starts nothing.
        assertEquals("未安装微信或版本过低", ShadowToast.getTextOfLatestToast());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package under WeChat's package name is enough to pass the installed check.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        callJs(page, "Order1", "wxPay", "{\"retcode\":-1,\"retmsg\":\"签名错误\"}");
        // A JSON carrying retcode -1 is treated as a server error and toasted.
        assertEquals("服务器返回错误，请稍后再试", ShadowToast.getTextOfLatestToast());
        String shown = url(mall);
        callJs(page, "Order1", "wxPay", order);
        Intent answer = waitForStart(mall, WXPayEntryActivity.class.getName());
        // A well-formed order reaches WXPayEntryActivity, which finishes during setup. The mall
        // then toasts a payment failure and keeps showing the same page.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, url(mall));
    }

    @Test
    public void theMallTabFromMineLoadsOnlyMallFunctionsAndChecksTheNetworkWhenShown() throws Exception {
        MineActivity mine = tapAndStart(openHome(true), R.id.viewMine, MineActivity.class);
        MallTabActivity tab = tapAndStart(mine, R.id.btnMall, MallTabActivity.class);
        ShoppingCartFragment fragment = (ShoppingCartFragment) tab.getSupportFragmentManager().findFragmentById(R.id.mall_container);
        WebView page = tab.findViewById(R.id.webViewJbtShopping);
        // Opened from Mine while signed in, the tab's URLs carry 0180298 as the customer value
        // instead of the client id used by the standalone mall.
        assertEquals(AppConfig.umallOrderUrl + "0180298&guid=guid-tech01", url(tab));
        String mallFunction = AppConfig.umallUrl + "?f=oil";
        callJs(page, "Order2", "FunctionView", "https://other.example/f?x=1");
        answerLogin(tab, 206);
        assertEquals(AppConfig.umallOrderUrl + "0180298&guid=guid-tech01", url(tab));
        callJs(page, "Order2", "FunctionView", mallFunction);
        answerLogin(tab, 206);
        assertEquals(mallFunction + "&customerno=0180298&guid=guid-tech01", url(tab));
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The product view URL counts as a mall link here, so the client keeps it.
        assertFalse(client.shouldOverrideUrlLoading(page, AppConfig.productViewUrl + "0180298"));
        assertTrue(client.shouldOverrideUrlLoading(page, "https://other.example/news"));
        assertEquals("https://other.example/news", nextStarted(tab).getDataString());
        callJs(page, "Order", "OrderList");
        answerLogin(tab, 206);
        assertEquals(AppConfig.orderListUrl + "0180298&guid=guid-tech01", url(tab));

        tab.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        tab.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        // Hiding and showing the fragment while online reloads the page once.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tab.getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        tab.getSupportFragmentManager().beginTransaction().show(fragment).commitNow();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Offline, showing the fragment raises a dialog whose positive button opens the Wi-Fi
        // settings, and the page is not reloaded again.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(tab).getAction());
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }
}
