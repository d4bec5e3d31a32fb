/*
 * Drives the splash screen under Robolectric, using the shared test server, preferences and launch
 * helpers from AppTestSupport. The tests cover the first-run privacy dialog, restoring a signed-in
 * user, permission refusal, server adverts (skip, countdown, tap-through, image cache, failures),
 * storage and menu-file errors, and server-side terms changes. Most tests set the stored app
 * version code to 258 first, so the privacy dialog is skipped and the flow goes straight to its
 * checks. After a skip, tap or countdown, each test checks that exactly one next activity was
 * started.
 */
package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.SdkInitHelper;
import com.jallalor.mds.dialog.AgreeMentActivity;
import com.jallalor.mds.sdk.advert.AdvertiseNames;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.util.BitmapUtils;
import com.jallalor.mds.hjgc100.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {
    @Test
    public void firstRunAgreesThenShowsTheServersAdvertThenTheGuide() throws Exception {
        // Registers an advert for this slot key with a five-second countdown and no link, so
        // tapping it opens nothing and only skip or the countdown ends it.
        server.addAdvert("HJG_P_1080_1920", "spring", 5, null, Color.ORANGE);
        SplashActivity splash = launch(PERMISSIONS);
        // With no stored version code, the launch opens the privacy dialog first; its root view is
        // taken from the message so later lookups search the whole dialog.
        View privacy = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_message).getRootView();
        assertEquals("用户协议与隐私政策", text(privacy, R.id.privacy_title));
        assertTrue(text(privacy, R.id.privacy_message).contains("欢迎使用HJG-C100"));
        assertEquals(2, ((LinearLayout) privacy.findViewById(R.id.privacy_links)).getChildCount());
        // Agree stays disabled until the consent checkbox is ticked, so the two clicks below must
        // come in this order.
        assertFalse(privacy.findViewById(R.id.privacy_agree).isEnabled());
        privacy.findViewById(R.id.privacy_check).performClick();
        privacy.findViewById(R.id.privacy_agree).performClick();

        // Agreeing stores consent and initialises the Baidu map SDK, which is why the coordinate
        // type is already set on the next line.
        assertTrue(prefs.isAgreePrivacy());
        assertEquals(CoordType.BD09LL, SDKInitializer.getCoordType());
        View advert = splash.findViewById(R.id.advertisingimage);
        // The advert is fetched off the main thread, so the test polls until the image view
        // becomes visible.
        waitFor(() -> advert.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, advert.getVisibility());
        TextView skip = splash.findViewById(R.id.btn_jump_over);
        assertTrue(skip.getText().toString().endsWith("跳过"));
        skip.performClick();
        // Runs the posted navigation before the started intents are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The guide screen follows on a first run; the second read being null shows the skip
        // started it only once.
        Intent next = nextStarted(splash);
        assertEquals(LeadMainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(nextStarted(splash));
        // Finishing the first run stores version code 258, the value the later tests preset to
        // skip the privacy dialog.
        assertEquals(258, prefs.getAppVersionCode());
    }

    @Test
    public void laterRunRestoresTheUserBindsEachDefaultVciAndOpensHome() throws Exception {
        prefs.setAppVersionCode(258);
        prefs.setLoginUser("{\"username\":\"tech1\",\"phone\":\"13800000000\"}");
        prefs.setGuid("guid-1");
        // Of three stored VCIs only V100 and V300 have isdefault 1, so exactly two bindings are
        // expected.
        prefs.setUserVci("[{\"vcisn\":\"V100\",\"isdefault\":1},{\"vcisn\":\"V200\",\"isdefault\":0},"
                + "{\"vcisn\":\"V300\",\"isdefault\":1}]");
        SplashActivity splash = launch(PERMISSIONS);
        // Waits both for navigation and for the two bind calls, because they finish independently.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null && server.bindings.size() == 2);

        assertEquals("com.jallalor.mds.novel.SpecialHomeActivity", nextStarted(splash).getComponent().getClassName());
        assertEquals("tech1", C90Application.getInstance().getLoginUser().getUsername());
        assertEquals("guid-1", server.bindings.get("V100"));
        assertEquals("guid-1", server.bindings.get("V300"));
        assertFalse(server.bindings.containsKey("V200"));
    }

    @Test
    public void aLaterRunWithoutGuidClearsTheUser() throws Exception {
        prefs.setAppVersionCode(258);
        prefs.setLoginUser("{\"username\":\"tech1\"}");
        // A user is placed in memory so the test can see the launch clear it when no GUID is
        // stored.
        C90Application.getInstance().setLoginUser(new LoginUser());
        SplashActivity splash = launch(PERMISSIONS);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertNull(C90Application.getInstance().getLoginUser());
    }

    @Test
    public void refusedPermissionsAskToGetThemOrQuit() throws Exception {
        prefs.setAppVersionCode(258);
        SplashActivity splash = launch();
        // Grant results 0 and -1 are PackageManager's granted and denied codes; the one denial is
        // enough to bring up the explanation dialog.
        splash.onRequestPermissionsResult(10000, PERMISSIONS, new int[]{0, 0, -1, 0, 0, 0});
        View question = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message).getRootView();
        assertTrue(text(question, R.id.dialog_message).startsWith("HJG-C100需要"));
        // Declining the dialog finishes the splash instead of asking again.
        question.findViewById(R.id.dialog_negative).performClick();
        assertTrue(splash.isFinishing());

        SplashActivity again = launch();
        again.onRequestPermissionsResult(10000, PERMISSIONS, new int[]{0, -1, 0, 0, 0, 0});
        // The permissions are granted before the dialog's positive button is pressed, so the
        // recheck passes and the flow continues home.
        shadowOf(again).grantPermissions(PERMISSIONS);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertNotNull(waitForStart(again, "com.jallalor.mds.novel.SpecialHomeActivity"));
    }

    @Test
    public void tappingALinkedAdvertOpensItsPageAndComingBackGoesOn() throws Exception {
        prefs.setAppVersionCode(258);
        // This advert carries a link, so tapping it opens the web page with the advert title as
        // its title.
        server.addAdvert("HJG_P_1080_1920", "mall", 5, "http://127.0.0.1:1/mall", Color.GREEN);
        SplashActivity splash = launch(PERMISSIONS);
        View advert = splash.findViewById(R.id.advertisingimage);
        waitFor(() -> advert.getVisibility() == View.VISIBLE);
        advert.performClick();
        Intent page = nextStarted(splash);
        assertEquals(ExternalWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/mall", page.getStringExtra("URL"));
        assertEquals("mall", page.getStringExtra("TITLE"));
        // Forty seconds is far longer than the five-second countdown, so the null start shows the
        // countdown does not navigate while the linked page is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertNull(nextStarted(splash));

        // Only the page's result resumes the flow and leads to the home screen.
        shadowOf(splash).receiveResult(page, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.jallalor.mds.novel.SpecialHomeActivity", nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void noAdvertOrAFailedImageGoesOnOnce() throws Exception {
        prefs.setAppVersionCode(258);
        // With no advert registered, the splash goes on to home without showing anything.
        SplashActivity empty = launch(PERMISSIONS);
        waitFor(() -> shadowOf(empty).peekNextStartedActivity() != null);
        assertEquals("com.jallalor.mds.novel.SpecialHomeActivity", nextStarted(empty).getComponent().getClassName());

        server.addAdvert("HJG_P_1080_1920", "gone", 5, null, Color.RED);
        // The advert exists but its image is removed, so the download fails; the view stays gone
        // and the splash goes on anyway.
        server.removeImage("gone");
        SplashActivity failed = launch(PERMISSIONS);
        waitFor(() -> shadowOf(failed).peekNextStartedActivity() != null);
        assertEquals(View.GONE, failed.findViewById(R.id.advertisingimage).getVisibility());
        assertTrue(failed.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // Takes the one start made at the failure; the null after it shows the forty-second idle
        // triggered no second start.
        nextStarted(failed);
        assertNull(nextStarted(failed));
    }

    @Test
    public void theCountdownEndsTheAdvertAndNavigatesOnce() throws Exception {
        prefs.setAppVersionCode(258);
        server.addAdvert("HJG_P_1080_1920", "short", 3, null, Color.BLUE);
        SplashActivity splash = launch(PERMISSIONS);
        TextView skip = splash.findViewById(R.id.btn_jump_over);
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one of the three seconds the label reads 2 or 1, depending on tick timing, with an
        // optional leading space.
        assertTrue(skip.getText().toString().matches(" ?[12] 跳过"));
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The countdown stops at 0 and navigates; the next null shows the countdown and the final
        // tick did not both navigate.
        assertEquals(" 0 跳过", skip.getText().toString());
        assertNotNull(nextStarted(splash));
        assertNull(nextStarted(splash));
    }

    @Test
    public void aCachedAdvertIsReusedOnlyWhenItsKeyMatches() throws Exception {
        prefs.setAppVersionCode(258);
        String url = server.addAdvert("HJG_P_1080_1920", "cached", 5, null, Color.CYAN);
        SplashActivity first = launch(PERMISSIONS);
        waitFor(() -> first.findViewById(R.id.advertisingimage).getVisibility() == View.VISIBLE);
        // The downloaded advert is cached as this file under the app root, and its key is saved in
        // preferences.
        File cache = new File(AppDirectories.rootDir, "hjg-start-advertise.png");
        assertEquals(AdvertiseNames.keyOf(url), prefs.getHjgAdvertise());
        assertEquals(192, BitmapFactory.decodeFile(cache.getPath()).getHeight());

        // Overwrites the cache with a 10 by 10 bitmap; the second launch still finding a height of
        // 10 shows it reused the cache rather than downloading again, since the stored key still
        // matches.
        BitmapUtils.saveBitmap(cache, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        SplashActivity second = launch(PERMISSIONS);
        waitFor(() -> second.findViewById(R.id.advertisingimage).getVisibility() == View.VISIBLE);
        assertEquals(10, BitmapFactory.decodeFile(cache.getPath()).getHeight());

        // A different stored key makes the third launch download again, so the file returns to the
        // server image's 192-pixel height and the key is restored.
        prefs.setHjgAdvertise("other.png");
        SplashActivity third = launch(PERMISSIONS);
        waitFor(() -> third.findViewById(R.id.advertisingimage).getVisibility() == View.VISIBLE);
        assertEquals(AdvertiseNames.keyOf(url), prefs.getHjgAdvertise());
        assertEquals(192, BitmapFactory.decodeFile(cache.getPath()).getHeight());
    }

    @Test
    public void menuFilesThatFailToLoadEndTheSplash() throws Exception {
        prefs.setAppVersionCode(258);
        AppDirectories.init(RuntimeEnvironment.getApplication());
        new File(AppDirectories.rootDir).getParentFile().mkdirs();
        // Creating a plain file where the root directory should be makes reading the menu files
        // fail, which brings up the error dialog.
        new File(AppDirectories.rootDir).createNewFile();
        SplashActivity splash = launch(PERMISSIONS);
        View error = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message).getRootView();
        assertEquals("加载菜单文件失败!", text(error, R.id.dialog_message));
        error.findViewById(R.id.dialog_positive).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noStoragePathShowsItsErrorAndRequestsNoAdvert() throws Exception {
        prefs.setAppVersionCode(258);
        server.addAdvert("HJG_P_1080_1920", "never", 5, null, Color.RED);
        // Removing external storage leaves no storage path, so the error dialog appears and no
        // advert is requested.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        SplashActivity splash = launch(PERMISSIONS);
        View error = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message).getRootView();
        assertEquals("没有可用的存储路径!", text(error, R.id.dialog_message));
        // Gives any background advert request time to finish before checking that the image was
        // never shown.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, splash.findViewById(R.id.advertisingimage).getVisibility());
    }

    @Test
    public void privacyIsAskedOnlyBelowVersion258AndItsLinksOpenTheTerms() {
        prefs.setAppVersionCode(257);
        assertTrue(SdkInitHelper.isPrivacyAuthNeeded(RuntimeEnvironment.getApplication()));
        SplashActivity splash = launch(PERMISSIONS);
        LinearLayout links = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_links);
        // The second link opens the terms screen with ExplainInfo 1004.
        links.getChildAt(1).performClick();
        Intent terms = nextStarted(splash);
        assertEquals(AgreeMentActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(1004, terms.getIntExtra("ExplainInfo", 0));

        prefs.setAppVersionCode(258);
        // From 258 on, no privacy consent is asked for.
        assertFalse(SdkInitHelper.isPrivacyAuthNeeded(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void changedTermsOnTheServerOpenTheAgreement() throws Exception {
        prefs.setAppVersionCode(258);
        // A server agreement version above the stored 258 makes the launch open the agreement
        // screen with ExplainInfo 1001 instead of going home.
        server.agreementVersion = 259;
        SplashActivity splash = launch(PERMISSIONS);
        Intent terms = waitForStart(splash, AgreeMentActivity.class.getName());
        assertEquals(1001, terms.getIntExtra("ExplainInfo", 0));
    }

    /**
     * Reads the text of a TextView found under the given root, such as a dialog's root view.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
