/*
 * Robolectric tests of ServiceActivity, the lessons web page. Opened from a signed-in home, it
 * loads the service URL with the saved guid and the client id. Its WebView client turns tel: links
 * into a dial intent, and the back key steps back in the page history. Without a guid it loads the
 * bare URL, and when no dialer answers a tel: link it toasts instead.
 */
package com.jallalor.mds.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.hjgc100.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest extends AppTestSupport {
    @Test
    public void theLessonsOpenFromTheHomeWithTheSavedGuidAndDialPhoneLinks() throws Exception {
        ServiceActivity lessons = tapAndStart(openHome(true), R.id.viewRepairInfo, ServiceActivity.class);
        WebView page = lessons.findViewById(R.id.webViewQiXiuXueYuan);
        ShadowWebView shadow = shadowOf(page);
        // The guid comes from the saved login that openHome(true) sets up.
        assertEquals("https://portal.example/service/index?guid=guid-tech01&clientId=YOUR_CLIENT_ID", shadow.getLastLoadedUrl());
        assertEquals("课程", lessons.getTitle());

        // Returning true keeps the tel: link out of the WebView, and the activity starts
        // ACTION_DIAL with the same URI.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(page, "tel:4008001234"));
        Intent dial = nextStarted(lessons);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
        // Marks the page as having history, so the back key takes the go-back branch instead of
        // leaving.
        shadow.setCanGoBack(true);
        // Robolectric's WebView hands key events to no listener: call the page's key listener as View does
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
        // The listener reports the back key as consumed and calls goBack exactly once.
        assertTrue(keys.onKey(page, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void withoutADialerATelLinkToastsAndWithoutAGuidThePlainPageLoads() {
        ServiceActivity lessons = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        WebView page = lessons.findViewById(R.id.webViewQiXiuXueYuan);
        assertEquals("https://portal.example/service/index", shadowOf(page).getLastLoadedUrl());
        // checkActivities(true) makes startActivity throw when nothing handles the intent, so the
        // dial attempt fails and the failure toast appears.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:4008001234");
        assertEquals("无法拨打电话", ShadowToast.getTextOfLatestToast());
    }
}
