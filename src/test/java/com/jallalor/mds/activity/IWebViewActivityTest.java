/*
 * Tests the in-app web page under Robolectric. Pages are opened by Intent extras for the address,
 * title, result and guid, and the page's JavaScript bridge is called with callJs. Replies reach
 * the page as javascript:appCallJs(...) URLs, so the tests read ShadowWebView's last loaded URL.
 * The tests cover location requests with and without permission, location services and a fix,
 * DeviceEvent posts on EventBus, back-key handling through web history, the default address built
 * from the guid, and a location request whose page is destroyed before it is answered.
 */
package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.event.DeviceEvent;
import com.jallalor.mds.sdk.location.LocationHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class IWebViewActivityTest extends AppTestSupport {
    private ShadowLocationManager location() throws Exception {
        // Clearing LocationHelper's static instance makes the next request build a fresh helper,
        // so one set up earlier is not reused with this test's LocationManager.
        setStatic(LocationHelper.class, "instance", null);
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private static IWebViewActivity open(String url, String guid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IWebViewActivity.class);
        intent.putExtra("URL", url).putExtra("TITLE", "收车通说明书").putExtra("result", "home").putExtra("GUID", guid);
        // setup runs create, start and resume, so the page has loaded its first URL before it is
        // returned.
        return Robolectric.buildActivity(IWebViewActivity.class, intent).setup().get();
    }

    private static String askLocation(IWebViewActivity page) throws Exception {
        WebView view = page.findViewById(R.id.webView);
        // The bridge's jsCallApp is called with "getLocation"; idling the main looper lets the
        // reply be posted, and the reply is then the last loaded URL.
        callJs(view, "jsCallApp", "getLocation");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void thePageGetsTheLocationAndTheAddedDeviceAndBackGoesThroughItsHistory() throws Exception {
        // A known GPS fix plus the granted fine-location permission give a success reply that
        // carries both coordinates as strings.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        location().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IWebViewActivity page = open("http://procedures.example/ucd/desc/index.html", null);
        ShadowWebView view = shadowOf((WebView) page.findViewById(R.id.webView));
        assertEquals("http://procedures.example/ucd/desc/index.html", view.getLastLoadedUrl());
        assertEquals("收车通说明书", page.getTitle());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.webView)).getSettings().getMixedContentMode());

        assertEquals("javascript:appCallJs({\"latitude\":\"31.23\",\"longitude\":\"121.47\",\"success\":true})", askLocation(page));
        // A DeviceEvent posted on the default bus is passed to the page as a device reply.
        EventBus.getDefault().post(new DeviceEvent("V100"));
        assertEquals("javascript:appCallJs({\"device\":\"V100\"})", view.getLastLoadedUrl());
        view.setCanGoBack(true);
        // Volume up is not back, so it must not move the history: the single goBack counted after
        // the back key shows that only back navigates.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, view.getGoBackInvocations());
        // With no history left, back finishes the activity instead.
        view.setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutAnAddressTheDefaultPageOpensWithTheGuid() {
        // An empty URL extra falls back to the default address, with the guid extra in its query.
        IWebViewActivity page = open("", "g1");
        assertEquals("https://h5-dev.example/a/recruit?guid=g1&clientId=YOUR_CLIENT_ID",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aLocationThatArrivesAfterThePageClosedIsDropped() throws Exception {
        // location() is called only to reset the helper; the test passes as long as running the
        // queued work after destroy throws nothing.
        location();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<IWebViewActivity> page = Robolectric.buildActivity(IWebViewActivity.class,
                new Intent().putExtra("URL", "http://procedures.example/a")).setup();
        callJs(page.get().findViewById(R.id.webView), "jsCallApp", "getLocation");
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDeniedPermissionLocationOffOrNoFixTellThePageItFailed() throws Exception {
        // All three failure cases below expect this same reply.
        String failed = "javascript:appCallJs({\"success\":false})";
        ShadowLocationManager location = location();
        IWebViewActivity page = open("http://procedures.example/a", null);
        // Without permission the request asks for it; a denial delivered with this request code
        // makes the page report failure.
        askLocation(page);
        page.onRequestPermissionsResult(100010, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failed, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With location off, the request shows a dialog whose positive button opens settings for a
        // result. Coming back with result code 0 and restarting still finds location off, so the
        // page is told it failed.
        location.setLocationEnabled(false);
        askLocation(page);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(settings, 0, null);
        page.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failed, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // Location is on now, but no last known fix was set in this test, so the request still
        // fails.
        location.setLocationEnabled(true);
        assertEquals(failed, askLocation(page));
    }
}
