package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.hjgc100.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void firstRunAgreesThenShowsTheServersAdvertThenTheGuide() throws Exception {
        server.addAdvert("HJG_P_1080_1920", "spring", 5, null, Color.ORANGE);
        SplashActivity splash = launch(PERMISSIONS);
        View privacy = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_message).getRootView();
        assertEquals("用户协议与隐私政策", text(privacy, R.id.privacy_title));
        assertTrue(text(privacy, R.id.privacy_message).contains("欢迎使用HJG-C100"));
        assertEquals(2, ((LinearLayout) privacy.findViewById(R.id.privacy_links)).getChildCount());
        assertFalse(privacy.findViewById(R.id.privacy_agree).isEnabled());
        privacy.findViewById(R.id.privacy_check).performClick();
        privacy.findViewById(R.id.privacy_agree).performClick();

        assertTrue(prefs.isAgreePrivacy());
        assertEquals(CoordType.BD09LL, SDKInitializer.getCoordType());
        View advert = splash.findViewById(R.id.advertisingimage);
        waitFor(() -> advert.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, advert.getVisibility());
        TextView skip = splash.findViewById(R.id.btn_jump_over);
        assertTrue(skip.getText().toString().endsWith("跳过"));
        skip.performClick();
        waitFor(() -> false);

        Intent next = nextStarted(splash);
        assertEquals(LeadMainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(nextStarted(splash));
        assertEquals(258, prefs.getAppVersionCode());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
