package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.SampleData;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.SpecialHomeActivity;
import com.jallalor.mds.novel.VehicleRightActivity;
import com.jallalor.mds.sdk.diagnosis.menu.TreeElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChooseFunctionActivityTest extends AppTestSupport {
    @Test
    public void aTappedSystemOfTheVehicleScreenOpensItsFunctionMenu() throws Exception {
        File program = SampleData.install(true);
        SampleData.addVehicle("1001", "环检", 1, "V1.00");
        SpecialHomeActivity home = openHome();
        tapItem(home, R.id.rvHomeList, 2);
        VehicleRightActivity vehicle = Robolectric.buildActivity(VehicleRightActivity.class, nextStarted(home)).setup().get();
        assertEquals("环检 > 读故障码", ((TextView) vehicle.findViewById(R.id.tvVehicleTitle)).getText().toString());
        tapItem(vehicle, R.id.rvSystems, 0);

        Intent menu = nextStarted(vehicle);
        assertEquals(ChooseFunctionActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(new File(program, "OBD").getPath(), menu.getStringExtra("SystemPath"));
        assertEquals("OBD检测", menu.getStringExtra("activeName"));
        ChooseFunctionActivity functions = Robolectric.buildActivity(ChooseFunctionActivity.class, menu).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = functions.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("特殊功能", ((TreeElement) list.getAdapter().getItem(2)).getCaption());
        assertEquals("VIN: LSVAU2180N2000001", ((TextView) functions.findViewById(R.id.vehicle_info)).getText().toString());
        assertEquals("环检 > DTC V1.01", ((TextView) functions.findViewById(R.id.tvCbPath)).getText().toString());

        click(list, 2);
        click(list, 0);
        assertEquals("发动机已怠速运转，开始学习？", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("怠速已学习为 800 rpm", dialogText());
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    private static void click(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
