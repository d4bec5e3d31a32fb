package com.jallalor.mds.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.SampleData;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.SplashActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.SpecialHomeActivity;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends AppTestSupport {
    private ActivityController<SpecialHomeActivity> home;

    /** From the app's start: splash, home, Mine (nobody logged in) opens the login screen. */
    private LoginActivity openLogin() throws Exception {
        server.addUser("tech01", "13800000001", "secret1");
        SampleData.install(true);
        prefs.setAppVersionCode(258);
        prefs.setUserVci("[{\"vcisn\":\"V100\",\"isdefault\":1}]");
        SplashActivity splash = launch(PERMISSIONS);
        Intent homeIntent = waitForStart(splash, SpecialHomeActivity.class.getName());
        home = Robolectric.buildActivity(SpecialHomeActivity.class, homeIntent).setup();
        server.bindings.clear();
        home.get().findViewById(R.id.viewMine).performClick();
        Intent login = nextStarted(home.get());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private static void click(LoginActivity login, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(id).performClick();
    }

    @Test
    public void aRightPasswordSignsInRebindsTheVciAndReturns() throws Exception {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.etUsername)).setText("tech01");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        BluetoothConnectManager.getInstance().setAutoConnect(false);
        click(login, R.id.btLogin);
        waitFor(login::isFinishing);

        assertTrue(login.isFinishing());
        assertEquals("tech01", C90Application.getInstance().getLoginUser().getUsername());
        assertEquals("guid-tech01", prefs.getGuid());
        assertTrue(prefs.getLoginUser().contains("\"username\":\"tech01\""));
        waitFor(() -> server.bindings.containsKey("V100"));
        assertEquals("guid-tech01", server.bindings.get("V100"));
        assertTrue(BluetoothConnectManager.getInstance().isAutoConnect());
        home.pause().resume();
        assertEquals("tech01", ((TextView) home.get().findViewById(R.id.viewMine)).getText().toString());
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndShortFieldsDoNotSignIn() throws Exception {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.etUsername)).setText("tech01");
        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong12");
        click(login, R.id.btLogin);
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.etPassword)).setText("secr");
        click(login, R.id.btLogin);
        assertEquals("请输入至少6位的密码", ShadowToast.getTextOfLatestToast());
        assertNull(C90Application.getInstance().getLoginUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void anSmsCodeCountsDownAndSignsInAfterTheNewDeviceIsConfirmed() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        LoginActivity login = openLogin();
        click(login, R.id.btnPhoneLogin);
        assertEquals("手机验证码登录", ((TextView) login.findViewById(R.id.login_title)).getText().toString());
        ((EditText) login.findViewById(R.id.etPhoneNum)).setText("13800000001");
        click(login, R.id.btGetCheckCode);
        Button codeButton = login.findViewById(R.id.btGetCheckCode);
        waitFor(() -> server.smsCodes.containsKey("13800000001") && !codeButton.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("50s", codeButton.getText().toString());

        ((EditText) login.findViewById(R.id.etCheckCode)).setText("000000".equals(server.smsCodes.get("13800000001")) ? "111111" : "000000");
        click(login, R.id.btLogin);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.etCheckCode)).setText(server.smsCodes.get("13800000001"));
        click(login, R.id.btLogin);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.jallalor.mds.dialog.DeviceConfirmDialog);
        assertNull(C90Application.getInstance().getLoginUser());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        waitFor(login::isFinishing);
        assertEquals("tech01", C90Application.getInstance().getLoginUser().getUsername());
        assertEquals("guid-tech01", prefs.getGuid());
    }

    @Test
    public void anUnknownPhoneGetsNoCode() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.btnPhoneLogin);
        ((EditText) login.findViewById(R.id.etPhoneNum)).setText("13900000009");
        click(login, R.id.btGetCheckCode);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        assertEquals("验证码发送失败，请检查手机号",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        assertTrue(login.findViewById(R.id.btGetCheckCode).isEnabled());
    }
}
