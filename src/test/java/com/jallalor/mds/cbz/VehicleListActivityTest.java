/*
 * Robolectric tests that drive the vehicle type screen and the brand screen against the shared
 * test server from AppTestSupport. Each test seeds server.vehicleTypes or brands first, then
 * builds the activity, because the screens load their data when set up. Helpers lay out the
 * RecyclerView and side bar by hand so their child views exist, read each row's letter and name,
 * and read the side bar's index array by reflection.
 */
package com.jallalor.mds.cbz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sort.WaveSideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Type and brand: the type screen lists the server's types and opens the brands at once when
 * there is one; the brand screen loads the brands of its type, indexes them by letter, filters
 * them and hands the chosen one back with result 400.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleListActivityTest extends AppTestSupport {

    /**
     * Starts the brand screen with the given type in the "type" extra. It returns once the list
     * has a row or any toast has appeared, so a type with no brands also returns instead of
     * waiting on rows that never come.
     */
    private VehicleListActivity brands(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleListActivity.class).putExtra("type", type);
        VehicleListActivity screen = Robolectric.buildActivity(VehicleListActivity.class, intent).setup().get();
        waitFor(() -> rows(screen).getAdapter().getItemCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
        return screen;
    }

    private static RecyclerView rows(VehicleListActivity screen) {
        return screen.findViewById(R.id.rv_vehicle_list);
    }

    /** The brands as shown: "letter name" each. */
    private static String shown(VehicleListActivity screen) {
        // Robolectric draws nothing on its own, so measure and layout are needed before
        // getChildCount reports rows; the 4000 px height leaves room for every brand these tests
        // add.
        RecyclerView list = rows(screen);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes "letter name;", for example "A 奥迪;", in layout order, so the string
            // also checks the sort.
            text.append(((TextView) row.findViewById(R.id.tv_letter)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_vehicle_name)).getText()).append(';');
        }
        return text.toString();
    }

    /** Touches the side bar on its first index item (released or not). */
    private static void touchSideBar(VehicleListActivity screen, boolean release) {
        WaveSideBar bar = screen.findViewById(R.id.sidrbar);
        // The 24 x 260 bounds put the touch point (1, 1) on the first index entry.
        bar.layout(0, 0, 24, 260);
        // ACTION_DOWN presses the bar and ACTION_UP releases it; meta state 0 means no modifier
        // keys.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), release ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void oneTypeOpensItsBrandsAndTheChoiceGoesBack() throws Exception {
        // There is only one type, so the type screen should open the brand screen by itself,
        // without a tap.
        server.vehicleTypes.put(1, "乘用车");
        server.addBrand(1, "奥迪", "aodi");
        CbzVehicleSelectActivity types = Robolectric.buildActivity(CbzVehicleSelectActivity.class).setup().get();
        Intent open = waitForStart(types, VehicleListActivity.class.getName());
        assertEquals(1, open.getIntExtra("type", 0));
        VehicleListActivity screen = Robolectric.buildActivity(VehicleListActivity.class, open).setup().get();
        waitFor(() -> rows(screen).getAdapter().getItemCount() == 1);
        // The rows are laid out here only so that child 0 exists for the click below.
        shown(screen);
        rows(screen).getChildAt(0).performClick();
        assertEquals(400, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // The chosen brand comes back as JSON; its firstLetter "A" comes from the pinyin "aodi".
        assertEquals("{\"newCn\":\"奥迪\",\"pinyin\":\"aodi\",\"type\":1,\"firstLetter\":\"A\"}", result.getStringExtra("VehicleBean"));
        // Feeding the brand screen's result into the type screen checks that it passes on both the
        // code 400 and the same intent.
        shadowOf(types).receiveResult(open, 400, result);
        assertEquals(400, shadowOf(types).getResultCode());
        assertEquals(result, shadowOf(types).getResultIntent());
    }

    @Test
    public void severalTypesAreListed() throws Exception {
        server.vehicleTypes.put(1, "乘用车");
        server.vehicleTypes.put(2, "商用车");
        CbzVehicleSelectActivity types = Robolectric.buildActivity(CbzVehicleSelectActivity.class).setup().get();
        RecyclerView list = types.findViewById(R.id.rv_vehicle_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // With two types, nothing may start until a row is tapped.
        assertNull(nextStarted(types));
        list.getChildAt(1).performClick();
        Intent open = nextStarted(types);
        assertEquals(2, open.getIntExtra("type", 0));
        // A cancelled brand screen leaves the type screen with RESULT_CANCELED.
        shadowOf(types).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(types).getResultCode());
    }

    @Test
    public void lettersIndexAndOrder() throws Exception {
        server.addBrand(1, "奥迪", "aodi");
        server.addBrand(1, "长城", null);
        server.addBrand(1, "4S店", "4s");
        server.addBrand(1, "家", "@home");
        VehicleListActivity screen = brands(1);
        // Index letters come from the first pinyin character: "4s" gives 4, "@home" gives @ and
        // "aodi" gives A. 长城 has null pinyin, so it adds no index entry even though its row shows
        // Z.
        assertArrayEquals(new String[]{"4", "@", "A"}, index(screen));
        touchSideBar(screen, false);
        assertEquals("@ 家;4 4S店;A 奥迪;Z 长城;", shown(screen));
        touchSideBar(screen, true);
        touchSideBar(screen, false);
        String sorted = shown(screen);
        // Removing " name;" keeps only each row's letter, so "A 奥迪;# 家;" would give "A#". After
        // the second press the letters read A and then three #.
        assertEquals("A###", sorted.replaceAll(" [^;]*;", ""));
        touchSideBar(screen, false);
        // A further press on the same item must not change the list again.
        assertEquals(sorted, shown(screen));
    }

    @Test
    public void filterKeepsNamesContainingTheText() throws Exception {
        server.addBrand(1, "大众", "dazhong");
        server.addBrand(1, "一汽大众", "yiqidazhong");
        server.addBrand(1, "奥迪", "aodi");
        VehicleListActivity screen = brands(1);
        ((EditText) screen.findViewById(R.id.et_search_vehicle)).setText("大众");
        // Only names that contain the typed text stay, in their letter order; 奥迪 is dropped.
        assertEquals("D 大众;Y 一汽大众;", shown(screen));
        ((EditText) screen.findViewById(R.id.et_search_vehicle)).setText("");
        // Clearing the text brings back all three brands.
        assertEquals(3, rows(screen).getAdapter().getItemCount());
    }

    @Test
    public void aTypeWithoutBrandsToastsTheServersText() throws Exception {
        // The server has no brands for type 9, so the screen shows the server's message as a
        // toast.
        brands(9);
        assertEquals("该类型没有品牌", ShadowToast.getTextOfLatestToast());
    }

    private static String[] index(VehicleListActivity screen) throws Exception {
        // indexItems is a private field of WaveSideBar, so it is read by reflection.
        Field items = WaveSideBar.class.getDeclaredField("indexItems");
        items.setAccessible(true);
        return (String[]) items.get(screen.findViewById(R.id.sidrbar));
    }
}
