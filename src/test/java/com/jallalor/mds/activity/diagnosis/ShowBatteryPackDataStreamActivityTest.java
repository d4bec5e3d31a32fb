package com.jallalor.mds.activity.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.SampleData;
import com.jallalor.mds.activity.ChooseFunctionActivity;
import com.jallalor.mds.adapter.DataStreamAdapter;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.SpecialHomeActivity;
import com.jallalor.mds.novel.VehicleRightActivity;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowBatteryPackDataStreamActivityTest extends AppTestSupport {

    /** Later run, signed in, the EV vehicle: home grid, its battery system, the live-data function. */
    private ShowBatteryPackDataStreamActivity openLiveData() throws Exception {
        SampleData.install(true);
        SampleData.addVehicle("1002", "新能源", 1, "V1.00");
        SpecialHomeActivity home = openHome(true);
        tapItem(home, R.id.rvHomeList, 0);
        VehicleRightActivity vehicle = Robolectric.buildActivity(VehicleRightActivity.class, nextStarted(home)).setup().get();
        tapItem(vehicle, R.id.rvSystems, 0);
        ChooseFunctionActivity functions = Robolectric.buildActivity(ChooseFunctionActivity.class, nextStarted(vehicle)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ListView) functions.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent live = nextStarted(functions);
        assertEquals("BMS_DS", live.getStringExtra("UseLabel"));
        assertEquals("read_ds", live.getStringExtra("FunctionID"));
        return Robolectric.buildActivity(ShowBatteryPackDataStreamActivity.class, live).setup().get();
    }

    private static DataStreamInfo row(RecyclerView list, int position) {
        return ((DataStreamAdapter) list.getAdapter()).getItem(position);
    }

    @Test
    public void theBatteryPackLiveDataShowsChangingValuesWithTheGroupSummaryAndRecordsThemToCsv() throws Exception {
        ShowBatteryPackDataStreamActivity screen = openLiveData();
        RecyclerView list = screen.findViewById(R.id.rvBatteryPackDataStream);
        waitFor(() -> !LoadingDialog.isShowing());
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("单体电压", row(list, 0).getStrCaption());
        assertEquals("闭合", row(list, 15).getStrValue());
        String first = row(list, 1).getStrValue();
        waitFor(() -> !first.equals(row(list, 1).getStrValue()));
        assertNotEquals(first, row(list, 1).getStrValue());
        assertEquals("12", row(list, 0).getShowNum());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals("单体电压V(12)", ((TextView) list.getChildAt(0).findViewById(R.id.tvCaption)).getText().toString());

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(screen::isFinishing);
        File[] records = new File(AppDirectories.rootDir, "Records").listFiles();
        List<String> lines = Files.readAllLines(records[0].toPath());
        System.out.println(records[0] + " " + lines);
        assertTrue(records[0].getName().startsWith("tech01_"));
    }
}
