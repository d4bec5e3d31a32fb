package com.jallalor.mds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jallalor.mds.activity.SplashActivity;
import com.jallalor.mds.sdk.ble.BleClient;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.novel.SpecialHomeActivity;
import com.jallalor.mds.sdk.analyse.presenter.AnalysePresenterHolder;
import com.jallalor.mds.sdk.config.storage.ClickUtils;
import com.jallalor.mds.sdk.protocol.ProtocolJNI;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.util.MenuCacheManager;
import com.jallalor.mds.sdk.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import standin.VendorServer;

/**
 * Base of the app's tests: a fresh server stand-in that the app's settings point at, and the
 * app's singletons cleared, since Robolectric keeps static state between tests.
 */
public abstract class AppTestSupport {
    /** what SplashActivity asks for */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    protected VendorServer server;
    protected SharedPrefsStore prefs;

    @Before
    public void startServer() throws Exception {
        setStatic(SharedPrefsStore.class, "instance", null);
        setStatic(SplashActivity.class, "countdownMillis", 30000);
        setStatic(ClickUtils.class, "lastClickTime", 0L);
        setStatic(MenuCacheManager.class, "instance", null);
        setStatic(LoadingDialog.class, "dialog", null);
        setStatic(AnalysePresenterHolder.class, "presenter", null);
        setStatic(ProtocolJNI.class, "system", null);
        prefs = SharedPrefsStore.getInstance(RuntimeEnvironment.getApplication(), "shared_file");
        server = new VendorServer().pointAppConfig();
        prefs.setServerUrl(server.baseUrl() + "/VehicleEnergy/api/EOL/");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() throws Exception {
        Glide.tearDown();
        server.stop();
        setStatic(BleClient.class, "sInstance", null);
        setStatic(BluetoothConnectManager.class, "instance", null);
        setStatic(EventBus.class, "defaultInstance", null);
    }

    /** Starts the app as the launcher does, with the permissions that the user grants. */
    protected SplashActivity launch(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent);
        return controller.setup().get();
    }

    /** Starts the app as a later run; the splash opens the home screen through gotoHomeActivity. */
    protected SpecialHomeActivity openHome() throws Exception {
        prefs.setAppVersionCode(258);
        SplashActivity splash = launch(PERMISSIONS);
        Intent home = waitForStart(splash, SpecialHomeActivity.class.getName());
        SpecialHomeActivity activity = Robolectric.buildActivity(SpecialHomeActivity.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps an item of a grid a second after the last tap (taps within 400 ms are dropped). */
    protected static void tapItem(Activity activity, int listId, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A later run (the sample program, tech01 on the server, signed in or not): the home screen. */
    protected SpecialHomeActivity openHome(boolean signedIn) throws Exception {
        server.addUser("tech01", "13800000001", "secret1");
        SampleData.install(true);
        if (signedIn) {
            prefs.setLoginUser("{\"username\":\"tech01\",\"phone\":\"13800000001\",\"guid\":\"guid-tech01\"}");
            prefs.setGuid("guid-tech01");
        }
        return openHome();
    }

    /** Taps the view and starts the screen that the tap opens. */
    protected static <T extends Activity> T tapAndStart(Activity screen, int id, Class<T> type) {
        screen.findViewById(id).performClick();
        Intent next = nextStarted(screen);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Calls a JavaScript interface of the page as the page's script does. */
    public static void callJs(WebView page, String name, String method, Object... args) throws Exception {
        Object target = shadowOf(page).getJavascriptInterface(name);
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(target, args);
            }
        }
    }

    /** Runs the main looper until the condition holds (network answers come from other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start the named screen, passing over what it started before. */
    protected static Intent waitForStart(Activity activity, String className) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next = nextStarted(activity); next != null && found[0] == null; next = nextStarted(activity)) {
                found[0] = next.getComponent() != null && next.getComponent().getClassName().equals(className) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
