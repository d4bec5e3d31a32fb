/*
 * Runs the end-of-line host screen on the sample EOL program. intent() copies the program and
 * binds services. start opens the whole-vehicle function test, answers the rain question and
 * presses Start. startAndRead then waits for the activated VCU's live values in the data-stream
 * list. The tests step through the fifteen steps and check what the test server received. They
 * break the menu, the system's answer and the server address in turn. They also run the emission
 * check with values in range and once below it.
 */
package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.SampleData;
import com.jallalor.mds.adapter.DataStreamAdapter;
import com.jallalor.mds.fragment.AnCheDirectEnvirEmissionTestFragment;
import com.jallalor.mds.fragment.ResultFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DFHSMainActivityTest extends AppTestSupport {
    /**
     * Passed in the Intent and expected back in the upload.
     */
    public static final String VIN = "LDP95H961NE000001";
    /**
     * Relative to AppDirectories.baseDir; the tests edit Menu.xml and VCU/DataStream.txt under it.
     */
    private static final String PROGRAM = "DONGFENG VASOL/DONGFENG VASOL/CHINA/DONGFENG VASOL/";

    /** The EOL program under the program root; the host started by Intent with its caller's extras. */
    public static Intent intent() throws Exception {
        AppDirectories.init(RuntimeEnvironment.getApplication());
        SampleData.copy("sample/eol", AppDirectories.baseDir);
        // Uses the same service binding that ScanMainActivityTest sets up.
        ScanMainActivityTest.bindServices();
        return new Intent(RuntimeEnvironment.getApplication(), DFHSMainActivity.class)
                .putExtra("vin", VIN).putExtra("VehicleInfo", "东风 EV 2024");
    }

    private static DFHSMainActivity host() throws Exception {
        DFHSMainActivity host = Robolectric.buildActivity(DFHSMainActivity.class, intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** 整车功能测试: the rain dialog answered, Start pressed. */
    private static void start(DFHSMainActivity host, boolean afterRain) {
        host.findViewById(R.id.btnDfhsTest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button answers "after rain" and the negative "before rain"; the test then
        // presses Start.
        ShadowDialog.getLatestDialog().findViewById(afterRain ? R.id.dialog_positive : R.id.dialog_negative).performClick();
        host.findViewById(R.id.StartRead).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the test and waits for the activated VCU's live values. */
    public static RecyclerView startAndRead(DFHSMainActivity host, boolean afterRain) throws Exception {
        start(host, afterRain);
        RecyclerView streams = host.findViewById(R.id.DataStreamRV);
        // Values arrive from other threads, so this waits until the list has rows and 正极绝缘电阻 has a
        // value. waitFor stops after 1000 rounds of 10 ms, so a missing value fails a later
        // assertion instead of hanging the test.
        waitFor(() -> streams.getAdapter().getItemCount() > 0 && !value(streams, "正极绝缘电阻").isEmpty());
        return streams;
    }

    public static String value(RecyclerView list, String caption) {
        // Linear search by caption. A missing row returns "", the same as a row with an empty
        // value.
        DataStreamAdapter adapter = (DataStreamAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (caption.equals(adapter.getItem(i).getStrCaption())) {
                return adapter.getItem(i).getStrValue();
            }
        }
        return "";
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void afterRainFifteenStepsRecordTheLiveValuesAndUploadThemWithTheVin() throws Exception {
        DFHSMainActivity host = host();
        RecyclerView streams = startAndRead(host, true);
        // This row is present but read with no value, or not listed at all; value() cannot tell
        // which.
        assertEquals("", value(streams, "电取力指令"));
        assertFalse(LoadingDialog.isShowing());
        assertEquals("DCDC继电器断开状态", ((TextView) host.findViewById(R.id.testTitle)).getText().toString());
        // Each press advances one step; fifteen presses pass the last step and end the test.
        for (int i = 0; i < 15; i++) {
            host.findViewById(R.id.StartRead).performClick();
        }
        // Waits for the end-of-test dialog, which is shown once the upload has answered.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        // An after-rain run with no before-rain record ends with this message.
        assertEquals("无淋雨前数据", message(ShadowDialog.getLatestDialog()));
        // The first result the server received carries the VIN and the VehicleInfo extra from
        // intent().
        Map<String, Object> result = server.eolResults.get(0);
        assertEquals("1", result.get("flagTpye"));
        assertEquals(VIN, result.get("vin"));
        assertEquals("东风 EV 2024", result.get("clobdData"));
        assertEquals("V1.03", result.get("diagnosticVersion"));
        Map<String, String> steps = server.eolSteps(result);
        assertEquals(15, steps.size());
        assertEquals("2650", steps.get("pstislrst"));
        assertEquals("2480", steps.get("ngtislrst"));
        assertTrue(steps.get("gear_r").matches("[NDR]"));
        assertTrue(steps.get("shrrlysts_dk").matches("断开|闭合"));
        assertTrue(steps.get("hndbrksts_lq").matches("手刹拉起|手刹没有拉起"));

        // Confirming closes the test fragment and re-enables the test button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, host.getSupportFragmentManager().findFragmentById(R.id.dfhs_container));
        assertTrue(host.findViewById(R.id.btnDfhsTest).isEnabled());
        host.findViewById(R.id.btnEmissionTest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After opening the emission screen, back must leave the container empty, not bring back
        // the ended test.
        host.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the ended test no longer holds the screen", null, host.getSupportFragmentManager().findFragmentById(R.id.dfhs_container));
    }

    @Test
    public void aMenuWithoutVehiclesASystemThatDoesNotAnswerAndNoNetworkAreReported() throws Exception {
        DFHSMainActivity host = host();
        File menu = new File(AppDirectories.baseDir + PROGRAM, "Menu.xml");
        // The sample menu is kept so that it can be written back before the third case.
        byte[] sample = Files.readAllBytes(menu.toPath());
        // A menu with no vehicles cannot be parsed, and the test stops with a toast.
        Files.write(menu.toPath(), "<Menu/>".getBytes());
        start(host, false);
        assertEquals("解析失败", ShadowToast.getTextOfLatestToast());

        host.findViewById(R.id.goBack).performClick();
        // A menu with only a BMS system: activation fails, and the loading dialog is dismissed.
        Files.write(menu.toPath(), "<Menu><Vehicle><Vehicle caption=\"BMS\" path=\"BMS\" groupNum=\"1\"/></Vehicle></Menu>".getBytes());
        start(host, false);
        waitFor(() -> "激活失败了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(LoadingDialog.isShowing());

        host.findViewById(R.id.goBack).performClick();
        Files.write(menu.toPath(), sample);
        // Port 1 on localhost refuses connections, so the upload fails with both the save toast
        // and the network toast.
        prefs.setServerUrl("http://127.0.0.1:1/");
        startAndRead(host, false);
        for (int i = 0; i < 15; i++) {
            // StartNext also moves through the fifteen steps.
            host.findViewById(R.id.StartNext).performClick();
        }
        waitFor(() -> "整车功能测试数据保存失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("整车功能测试数据保存失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("网络不可用，请检查网络"));
    }

    /** Activates the VCU (its live data is the emission data), goes back, opens 排放检测, finishes it. */
    private static void emissionCheck(DFHSMainActivity host) throws Exception {
        startAndRead(host, false);
        host.findViewById(R.id.goBack).performClick();
        host.findViewById(R.id.btnEmissionTest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = host.findViewById(R.id.rvDataStream);
        // The emission screen shows the VCU live data read before going back, here the negative
        // insulation value.
        assertEquals("2480", value(rows, "负极绝缘电阻"));
        // Five seconds are run on the clock before finishing is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        host.findViewById(R.id.tvFinishCheck).performClick();
        host.findViewById(R.id.tvFinishCheck).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theEmissionCheckPassesWithTheValuesInRangeAndFailsOnceBelowIt() throws Exception {
        DFHSMainActivity host = host();
        emissionCheck(host);
        // A passing check leaves no dialog showing and keeps the emission fragment in the
        // container.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.dfhs_container) instanceof AnCheDirectEnvirEmissionTestFragment);

        // Leaves the emission screen before the data file is changed and the check is run again.
        host.onBackPressed();
        File values = new File(AppDirectories.baseDir + PROGRAM, "VCU/DataStream.txt");
        // Changes the 0308 value from 2650 to 320, below the accepted range.
        Files.write(values.toPath(), new String(Files.readAllBytes(values.toPath())).replace("0308,2650", "0308,320").getBytes());
        emissionCheck(host);
        // Exactly one dialog is showing: the not-qualified notice.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        Dialog notQualified = ShadowDialog.getLatestDialog();
        assertEquals("排放检测不合格", message(notQualified));
        notQualified.findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the notice replaces the emission fragment with the result fragment.
        ResultFragment result = (ResultFragment) host.getSupportFragmentManager().findFragmentById(R.id.dfhs_container);
        assertEquals("检测完成", ((TextView) result.requireView().findViewById(R.id.tvResult)).getText().toString());
    }
}
