package com.jallalor.mds.cbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.VciStandIn;
import com.jallalor.mds.activity.ScanSnBarCodeActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.httpbean.BindVehicleBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Binding a VCI to a vehicle: the screen lists the VCIs that discovery finds, a tap or a scanned
 * code fills the serial, and bind sends it to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CbzBindVciActivityTest extends AppTestSupport {

    private ActivityController<CbzBindVciActivity> controller;

    private CbzBindVciActivity start() {
        VciStandIn.phone(true, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CbzBindVciActivity.class)
                .putExtra("BindVehicleBean", new BindVehicleBean(1, "奥迪"));
        controller = Robolectric.buildActivity(CbzBindVciActivity.class, intent).setup();
        return controller.get();
    }

    /** stops the screen's one-second list refresh */
    @After
    public void destroy() {
        controller.destroy();
    }

    @Test
    public void aFoundVciIsTappedAndBound() throws Exception {
        CbzBindVciActivity screen = start();
        VciStandIn vci = VciStandIn.classic("123456789012");
        vci.found();
        vci.found();
        VciStandIn.classic("AB12").found();
        VciStandIn.classic("1234567890123456").found();
        ListView list = screen.findViewById(R.id.lv_buletoothName);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("123456789012", list.getAdapter().getItem(0));
        assertEquals("1234567890123456", list.getAdapter().getItem(1));
        screen.findViewById(R.id.rt_bind_commit).performClick();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("123456789012", ((EditText) screen.findViewById(R.id.et_vci_code)).getText().toString());
        screen.findViewById(R.id.rt_bind_commit).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        assertEquals(Set.of("123456789012"), server.vehicleBindings.keySet());
        assertEquals("奥迪", server.vehicleBindings.get("123456789012").get("brand"));
    }

    @Test
    public void aScannedCodeFillsTheSerial() throws Exception {
        CbzBindVciActivity screen = start();
        screen.findViewById(R.id.iv_scan_code).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent open = nextStarted(screen);
        ScanSnBarCodeActivity scan = Robolectric.buildActivity(ScanSnBarCodeActivity.class, open).setup().get();
        Field field = ScanSnBarCodeActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new Code128Writer().encode("901234567890", BarcodeFormat.CODE_128, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        shadowOf(screen).receiveResult(open, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("901234567890", ((EditText) screen.findViewById(R.id.et_vci_code)).getText().toString());
    }
}
