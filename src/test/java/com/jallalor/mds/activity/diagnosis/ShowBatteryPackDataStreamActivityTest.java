/*
 * Tests the battery-pack live-data screen and the recorder behind it. One path walks the real
 * navigation (home grid, vehicle, battery system, live-data function) and checks rows that change
 * over time plus the CSV written on leaving. The others build rows straight from the sample
 * battery system's Function.xml: one feeds values to the screen to check the group summary row,
 * and one drives a DataStreamRecorder with stub request and view objects to check paging and CSV
 * output. SampleData.install and FunctionList.load fill static state that the screen and recorder
 * then read.
 */
package com.jallalor.mds.activity.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.SampleData;
import com.jallalor.mds.activity.ChooseFunctionActivity;
import com.jallalor.mds.adapter.DataStreamAdapter;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.SpecialHomeActivity;
import com.jallalor.mds.novel.VehicleRightActivity;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.ActivateInfoStore.ResultTable;
import com.jallalor.mds.sdk.ActivateInfoStore.datastream.DataStreamTable;
import com.jallalor.mds.sdk.datasave.views.IDataSaveViewForDiagnosis;
import com.jallalor.mds.sdk.diagnosis.datastream.DataStreamCache;
import com.jallalor.mds.sdk.diagnosis.datastream.DataStreamRecorder;
import com.jallalor.mds.sdk.diagnosis.datastream.DataStreamView;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.GroupInfo;
import com.jallalor.mds.sdk.model.TreeNode;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.protocol.DataStreamRequest;
import com.jallalor.mds.sdk.task.dialog.FunctionUnit;
import com.jallalor.mds.sdk.xml.model.DataStream;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShowBatteryPackDataStreamActivityTest extends AppTestSupport {

    /** Later run, signed in, the EV vehicle: home grid, its battery system, the live-data function. */
    private ShowBatteryPackDataStreamActivity openLiveData() throws Exception {
        // Installs the sample data and adds an EV vehicle, so the home grid's first item leads to
        // a vehicle whose first system is the battery system.
        SampleData.install(true);
        SampleData.addVehicle("1002", "新能源", 1, "V1.00");
        SpecialHomeActivity home = openHome(true);
        tapItem(home, R.id.rvHomeList, 0);
        VehicleRightActivity vehicle = Robolectric.buildActivity(VehicleRightActivity.class, nextStarted(home)).setup().get();
        tapItem(vehicle, R.id.rvSystems, 0);
        ChooseFunctionActivity functions = Robolectric.buildActivity(ChooseFunctionActivity.class, nextStarted(vehicle)).setup().get();
        // Lets queued main-looper work run for a second before the first function in the list is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ListView) functions.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent live = nextStarted(functions);
        // The live-data function starts the screen with the BMS_DS session label and the read_ds
        // function id.
        assertEquals("BMS_DS", live.getStringExtra("UseLabel"));
        assertEquals("read_ds", live.getStringExtra("FunctionID"));
        return Robolectric.buildActivity(ShowBatteryPackDataStreamActivity.class, live).setup().get();
    }

    private static DataStreamInfo row(RecyclerView list, int position) {
        // Reads a row's data model from the adapter rather than its view, so no layout pass is
        // needed.
        return ((DataStreamAdapter) list.getAdapter()).getItem(position);
    }

    @Test
    public void theBatteryPackLiveDataShowsChangingValuesWithTheGroupSummaryAndRecordsThemToCsv() throws Exception {
        ShowBatteryPackDataStreamActivity screen = openLiveData();
        RecyclerView list = screen.findViewById(R.id.rvBatteryPackDataStream);
        waitFor(() -> !LoadingDialog.isShowing());
        // Sixteen rows: the cell-voltage group summary first, then the remaining rows up to the
        // closed-state row at 15.
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("单体电压", row(list, 0).getStrCaption());
        assertEquals("闭合", row(list, 15).getStrValue());
        String first = row(list, 1).getStrValue();
        // Values keep arriving from the live read, so the test waits for cell row 1 to change.
        waitFor(() -> !first.equals(row(list, 1).getStrValue()));
        assertNotEquals(first, row(list, 1).getStrValue());
        // The summary row counts the 12 cells; once laid out, its caption joins that count to the
        // unit as V(12).
        assertEquals("12", row(list, 0).getShowNum());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals("单体电压V(12)", ((TextView) list.getChildAt(0).findViewById(R.id.tvCaption)).getText().toString());

        // Pressing back ends recording, and the CSV is written before the screen finishes.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(screen::isFinishing);
        File[] records = new File(AppDirectories.rootDir, "Records").listFiles();
        List<String> lines = Files.readAllLines(records[0].toPath());
        assertTrue(records[0].getName().startsWith("tech01_"));
        // One column per row after the time column: twelve cells, SOC, then three with empty
        // headers.
        assertEquals("时间,1号电芯,2号电芯,3号电芯,4号电芯,5号电芯,6号电芯,7号电芯,8号电芯,9号电芯,10号电芯,11号电芯,12号电芯,SOC,,,", lines.get(0));
        // The header plus at least two recorded samples.
        assertTrue(lines.size() > 2);
    }

    /** The sample battery system's definitions; its groups' rows as the live-data callback gives them. */
    private static List<TreeNode> batteryRows(String... groups) throws Exception {
        File program = SampleData.install(true);
        // Loading Function.xml fills FunctionList's static group map, which the recorder test also
        // reads later.
        FunctionList.load(new File(program.getParentFile(), "EV/BMS/Function.xml"));
        List<TreeNode> nodes = new ArrayList<>();
        for (String id : groups) {
            // Each group node comes before its stream nodes, and each stream node points back to
            // its group.
            TreeNode group = new TreeNode(FunctionList.getMapDataStreamGroup().get(id));
            nodes.add(group);
            for (DataStream stream : FunctionList.getMapDataStreamGroup().get(id).getStreams()) {
                nodes.add(new TreeNode(group, stream.getId()));
            }
        }
        return nodes;
    }

    private static DataStreamInfo value(String id, String value) {
        DataStreamInfo info = new DataStreamInfo();
        info.setStrID(id);
        info.setStrValue(value);
        return info;
    }

    @Test
    public void theGroupSummaryTakesTheFirstRowsPrecisionMarksMaxAndMinAndTheRateFallsBackTo10() throws Exception {
        // The screen reads its rows from this static cache when it starts, so they are set before
        // the build.
        DataStreamCache.streamInfos = batteryRows("G_CELL", "G_STATE");
        C90Application.getInstance().setLoginUser(GsonUtils.fromJson("{\"username\":\"tech01\"}", LoginUser.class));
        ShowBatteryPackDataStreamActivity screen = Robolectric.buildActivity(ShowBatteryPackDataStreamActivity.class,
                new Intent().putExtra("ReadRate", "0")).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvBatteryPackDataStream);
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        // Cell 0112 gets an empty value, so only three cells count toward the summary.
        for (DataStreamInfo info : new DataStreamInfo[]{value("0101", "3.2"), value("0102", "4.0"), value("0103", "3.5"), value("0112", ""), value("0201", "闭合")}) {
            screen.updateView(info);
        }
        // From 3.2, 4.0 and 3.5, the spread 4.0 - 3.2 = 0.8 and the sum 10.7 keep the first row's
        // one decimal place, and the count is 3.
        assertEquals("0.8", row(list, 0).getStrValue());
        assertEquals("10.7", row(list, 0).getValueRange());
        assertEquals("3", row(list, 0).getShowNum());
        assertEquals("min", row(list, 1).getShowNum());
        assertEquals("max", row(list, 2).getShowNum());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // The row marked max draws its value in white; the unmarked 3.5 row does not.
        assertEquals(Color.WHITE, ((TextView) list.getChildAt(2).findViewById(R.id.tvValue)).getCurrentTextColor());
        assertNotEquals(Color.WHITE, ((TextView) list.getChildAt(3).findViewById(R.id.tvValue)).getCurrentTextColor());
        screen.updateView(value("0104", "4.0"));
        screen.updateView(value("0105", "3.0"));
        // A new 4.0 and a new 3.0 move the marks to rows 4 and 5, and the layout is run again so
        // row 5's colour reflects its new min mark.
        assertEquals("max", row(list, 4).getShowNum());
        assertEquals("min", row(list, 5).getShowNum());
        list.layout(0, 0, 1000, 3000);
        assertNotEquals(Color.WHITE, ((TextView) list.getChildAt(5).findViewById(R.id.tvValue)).getCurrentTextColor());
        // Reads the private readRate field, because the screen exposes the rate only through it.
        Field rate = ShowBatteryPackDataStreamActivity.class.getDeclaredField("readRate");
        rate.setAccessible(true);
        assertEquals(10, rate.get(screen));
    }

    @Test
    public void theRecorderPagesTenRowsPadsFrameIdsAndWritesTheCsvRows() throws Exception {
        List<DataStreamRequest> requests = new CopyOnWriteArrayList<>();
        List<String> updated = new ArrayList<>();
        DataStreamTable table = new DataStreamTable() {
            // Records each request and returns 0 so the recorder carries on.
            public int sendRequest(DataStreamRequest request) {
                requests.add(request);
                return 0;
            }

            public int runFunction(FunctionUnit function) {
                return 0;
            }
        };
        DataStreamView view = new DataStreamView() {
            public void showDataStreamList(List<GroupInfo> groups) {
            }

            public void updateView(DataStreamInfo info) {
                // Collects id=value pairs in the order the recorder reports them.
                updated.add(info.getStrID() + "=" + info.getStrValue());
            }

            public IDataSaveViewForDiagnosis getDataSaveViewForDiagnosis() {
                return null;
            }

            public int getTopIndex() {
                return 0;
            }

            public int getBottomIndex() {
                return 0;
            }
        };
        // Uses a rate of 10 and the tech01 prefix, so the CSV file name starts with the same user
        // prefix as on screen.
        DataStreamRecorder recorder = new DataStreamRecorder(RuntimeEnvironment.getApplication(), view, "BMS_DS",
                new FunctionUnit("read_ds"), 10, table);
        recorder.setFileNamePrefix("tech01");
        recorder.setPaging(true);
        recorder.buildStreamList(new ArrayList<>(batteryRows("G_CELL", "G_STATE")), FunctionList.getMapDataStreamGroup(), false);
        waitFor(() -> requests.size() == 1);
        // With paging on, the first request has mode 2 and carries the first ten ids, 0101 to
        // 0110.
        assertEquals(2, requests.get(0).getMode());
        assertEquals("BMS_DS", requests.get(0).getSessionKey());
        assertEquals(Arrays.asList("0101", "0102", "0103", "0104", "0105", "0106", "0107", "0108", "0109", "0110"), requests.get(0).getIds());
        ResultTable answer = new ResultTable();
        // The same answer table is handed in twice; the first pass is expected to report only
        // 0101, the second also 000A.
        answer.getVectorValue().add("0:000A023836" + "010104332E3330");
        recorder.handleTable(answer);
        assertEquals(Arrays.asList("0101=3.30"), updated);
        waitFor(() -> requests.size() == 2);
        // The second page starts again at 0110, the last id of the first page, and carries 000A
        // before the state row 0201.
        assertEquals(Arrays.asList("0110", "0111", "0112", "000A", "0201"), requests.get(1).getIds());
        recorder.handleTable(answer);
        assertEquals(Arrays.asList("0101=3.30", "000A=86"), updated);
        recorder.stopRecording();
        List<String> lines = Files.readAllLines(new File(AppDirectories.rootDir, "Records").listFiles()[0].toPath());
        // A header and one row per handled table; the second row keeps 3.30 and adds 86 in the
        // thirteenth value column, the one headed SOC.
        assertEquals(3, lines.size());
        assertTrue(lines.get(1).endsWith(",3.30,,,,,,,,,,,,,,,"));
        assertTrue(lines.get(2).endsWith(",3.30,,,,,,,,,,,,86,,,"));
    }
}
