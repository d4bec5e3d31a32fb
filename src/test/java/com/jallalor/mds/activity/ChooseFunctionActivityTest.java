/*
 * Follows the diagnosis path on the sample program: home grid, then the vehicle screen, then the
 * function menu of its OBD system. The first test checks the extras that the vehicle screen hands
 * to the menu. The second drives the menu itself: opening a submenu, and running functions that
 * answer with a list dialog, confirm dialogs or a toast. It ends with the back presses that leave
 * the submenu and then the screen. tapTheObdSystem is the shared start, and openFunctionMenu
 * builds the menu from the Intent it returns.
 */
package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.SampleData;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.SpecialHomeActivity;
import com.jallalor.mds.novel.VehicleRightActivity;
import com.jallalor.mds.sdk.diagnosis.menu.TreeElement;
import com.jallalor.mds.sdk.model.IntentTitleLeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChooseFunctionActivityTest extends AppTestSupport {
    /**
     * Set by tapTheObdSystem and compared with the ProgramPath extra.
     */
    private File program;
    private VehicleRightActivity vehicle;

    /** Later run: the home grid's 读故障码 opens the vehicle screen, whose OBD system is tapped. */
    private Intent tapTheObdSystem() throws Exception {
        program = SampleData.install(true);
        SampleData.addVehicle("1001", "环检", 1, "V1.00");
        SpecialHomeActivity home = openHome();
        // Position 2 of the home grid is 读故障码, which starts the vehicle screen read back on the
        // next line.
        tapItem(home, R.id.rvHomeList, 2);
        vehicle = Robolectric.buildActivity(VehicleRightActivity.class, nextStarted(home)).setup().get();
        tapItem(vehicle, R.id.rvSystems, 0);
        // Pops the Intent the system tap started; the caller either inspects it or builds the menu
        // from it.
        return nextStarted(vehicle);
    }

    private ChooseFunctionActivity openFunctionMenu() throws Exception {
        ChooseFunctionActivity functions = Robolectric.buildActivity(ChooseFunctionActivity.class, tapTheObdSystem()).setup().get();
        // Runs the work posted while the menu was created, so the list and labels are filled
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return functions;
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    /**
     * Clicks a button of the latest dialog and runs the looper, so the next dialog or list that
     * the answer leads to is already shown.
     */
    private static void answer(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String caption(ListView list, int position) {
        // Adapter items are TreeElement menu nodes, so captions are compared without measuring or
        // laying out row views.
        return ((TreeElement) list.getAdapter().getItem(position)).getCaption();
    }

    /** Taps a function a second after the last tap (taps within 400 ms are dropped). */
    private static void tap(ListView list, int position) {
        // Moves the clock one second on so the previous tap is outside the 400 ms window; without
        // it, back-to-back taps would be dropped. A null view is enough for performItemClick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(ChooseFunctionActivity functions) {
        // Advances the clock a second first, as tap does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        functions.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSystemOfTheVehicleScreenStartsInTheEngineAndOpensItsFunctionMenu() throws Exception {
        Intent menu = tapTheObdSystem();
        assertEquals("环检 > 读故障码", ((TextView) vehicle.findViewById(R.id.tvVehicleTitle)).getText().toString());
        assertEquals(ChooseFunctionActivity.class.getName(), menu.getComponent().getClassName());
        // ProgramPath ends with a separator, while SystemPath is the OBD folder without one.
        assertEquals(program.getPath() + File.separator, menu.getStringExtra("ProgramPath"));
        assertEquals(new File(program, "OBD").getPath(), menu.getStringExtra("SystemPath"));
        assertEquals("OBD检测", menu.getStringExtra("activeName"));
        assertEquals("ExitSystem", menu.getStringExtra("QuitFuntion"));
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(menu.getBooleanExtra("isEncryption", true));
        // Entry 1 of the path handed on is the system entry chosen on the vehicle screen.
        assertEquals("DTC==V1.01", ((IntentTitleLeader) menu.getSerializableExtra("titleleader")).getMapLeader().get(1));
    }

    @Test
    public void theFunctionMenuOpensSubmenusAndRunsFunctionsWithTheirDialogsAndLists() throws Exception {
        ChooseFunctionActivity functions = openFunctionMenu();
        ListView list = functions.findViewById(R.id.listView);
        // Top level: 0 reads versions, 1 lists fault codes, 2 opens a submenu.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("读版本信息", caption(list, 0));
        assertEquals("VIN: LSVAU2180N2000001", ((TextView) functions.findViewById(R.id.vehicle_info)).getText().toString());
        assertEquals("环检 > DTC==V1.01", ((TextView) functions.findViewById(R.id.tvCbPath)).getText().toString());
        assertEquals("OBD检测", ((TextView) functions.findViewById(R.id.tvSecondPath)).getText().toString());

        tap(list, 1);
        // The codes come in a dialog whose content's first child is a ListView. Each item joins
        // code, text and status with two spaces.
        ListView codes = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("P0100  空气流量计电路故障  当前", codes.getAdapter().getItem(0));
        codes.performItemClick(null, 0, 0);
        Intent search = nextStarted(functions);
        assertEquals("com.jallalor.mds.activity.BaiDuSearchActivity", search.getComponent().getClassName());
        assertEquals("P0100", search.getStringExtra("fault_code"));
        // The search gets the tapped code, and its path now holds the menu's name at key 2.
        assertEquals("OBD检测", ((IntentTitleLeader) search.getSerializableExtra("titleleader")).getMapLeader().get(2));

        // The submenu replaces the same list's contents, so positions now refer to its entries.
        tap(list, 2);
        assertEquals("怠速学习", caption(list, 0));
        tap(list, 0);
        assertEquals("发动机已怠速运转，开始学习？", dialogText());
        // A confirm dialog comes first; answering it shows the function's result in a second
        // dialog.
        answer(R.id.dialog_positive);
        assertEquals("怠速已学习为 800 rpm", dialogText());
        answer(R.id.dialog_positive);
        tap(list, 1);
        // Flashing with no ECU to flash answers with a toast, not a dialog.
        assertEquals("没有可刷写的ECU", ShadowToast.getTextOfLatestToast());
        tap(list, 2);
        assertEquals("四个胎压传感器已学习", dialogText());

        // The first back returns to the top-level menu on the same screen; only the second
        // finishes it.
        back(functions);
        assertEquals("读版本信息", caption(list, 0));
        assertFalse(functions.isFinishing());
        back(functions);
        assertTrue(functions.isFinishing());
    }
}
