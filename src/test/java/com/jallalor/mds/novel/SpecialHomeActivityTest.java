/*
 * Robolectric tests for SpecialHomeActivity, the home screen that shows a grid of the special
 * menu's entries and opens the vehicle screen for a tapped entry. Each test first prepares data
 * with SampleData: `install` lays out the program and `addVehicle` writes a vehicle record with
 * id, name, update mode and version. It then opens the home through the AppTestSupport helpers and
 * checks the adapter data, the intents the activity starts, its dialogs and its toasts. The
 * `server` object serves program files for the tests that exercise downloading.
 */
package com.jallalor.mds.novel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.SampleData;
import com.jallalor.mds.activity.SplashActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpecialHomeActivityTest extends AppTestSupport {
    /**
     * Program path relative to the base directory. The server registers its files under this path,
     * and the download checks look for them under `AppDirectories.baseDir` plus this path.
     */
    private static final String EMISSION = "HJG_C100/HJG_C100/China/EMISSION";

    /**
     * Reads the items straight from the grid's adapter, so it works before any layout pass. The
     * casts fail with a ClassCastException if the list is given another adapter type.
     */
    private static List<VehicleMenu> grid(SpecialHomeActivity home) {
        return ((VehicleMenuAdapter) ((RecyclerView) home.findViewById(R.id.rvHomeList)).getAdapter()).getDatas();
    }

    @Test
    public void theGridShowsTheFirstMenusChildrenWithTheLocalVersions() throws Exception {
        SampleData.install(true);
        SampleData.addVehicle("1001", "环检", 1, "V1.00");
        SpecialHomeActivity home = openHome();

        List<VehicleMenu> items = grid(home);
        // The grid holds the children of the first menu, three in the sample program.
        assertEquals(3, items.size());
        assertEquals("OBD检测", items.get(0).getDisplayStr());
        // Each item's version is read from the local program files, not from the vehicle record.
        // The record says V1.00, yet the first item reports V1.02.
        assertEquals("V1.02", items.get(0).getVersion());
        assertEquals("V1.00", items.get(1).getVersion());
        assertEquals("V1.01", items.get(2).getVersion());
        // The column count equals the item count here (3). The column test below shows the cap.
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) home.findViewById(R.id.rvHomeList)).getLayoutManager()).getSpanCount());
        RecyclerView list = home.findViewById(R.id.rvHomeList);
        // Measuring and laying out into 1000×1000 makes the RecyclerView create its child views.
        // Without this, `getChildAt` returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("尾气检测", ((TextView) list.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void tappingAVehicleWithACurrentProgramOpensTheVehicleScreen() throws Exception {
        File program = SampleData.install(true);
        SampleData.addVehicle("1001", "环检", 2, "V1.00");
        SpecialHomeActivity home = openHome();
        // Taps the third grid item. The vehicle was added with update mode 2 and a current
        // program, so it opens at once.
        tapItem(home, R.id.rvHomeList, 2);

        Intent vehicle = nextStarted(home);
        assertEquals(VehicleRightActivity.class.getName(), vehicle.getComponent().getClassName());
        assertEquals("读故障码", ((VehicleMenu) vehicle.getSerializableExtra("vehicle_menu")).getDisplayStr());
        // The program path is passed with a trailing separator appended.
        assertEquals(program.getPath() + File.separator, vehicle.getStringExtra("DiagnosisProgramPath"));
        // The base path is the base directory plus the first two segments of the EMISSION path.
        assertEquals(AppDirectories.baseDir + "HJG_C100/HJG_C100/", vehicle.getStringExtra("BaseDiagnosisProgramPath"));
        assertEquals("环检", vehicle.getStringExtra("CountryName"));
        assertTrue(vehicle.getBooleanExtra("function_type", false));
        // The record's id string "1001" arrives as the int extra 1001.
        assertEquals(1001, vehicle.getIntExtra("VEHICLE_IDENTIFY", 0));
        IntentTitleLeader leader = (IntentTitleLeader) vehicle.getSerializableExtra("titleLeader");
        // Key 1 of the title leader holds the tapped item's caption and version joined by "==".
        assertEquals("DTC==V1.01", leader.getMapLeader().get(1));
        // Building the target activity from the same intent checks that the receiving side shows
        // the country name and the menu name joined by " > ".
        VehicleRightActivity screen = Robolectric.buildActivity(VehicleRightActivity.class, vehicle).setup().get();
        assertEquals("环检 > 读故障码", ((TextView) screen.findViewById(R.id.tvVehicleTitle)).getText().toString());
    }

    @Test
    public void aMissingProgramIsDownloadedFromTheServerThenOpened() throws Exception {
        server.addProgram(EMISSION, Collections.singletonMap("Car_Type_Num.txt", "1001,EMISSION,V1.00\n"));
        // `install(false)` leaves the program missing locally, so a tap has to download it first.
        SampleData.install(false);
        SampleData.addVehicle("1001", "环检", 1, "V1.00");
        SpecialHomeActivity home = openHome();
        tapItem(home, R.id.rvHomeList, 0);

        // No activity starts on the first tap; a notice dialog is shown instead.
        assertNull(nextStarted(home));
        // Climbing to the root view from the message gives the dialog's whole content, so the
        // download button in the same layout can be found.
        View notice = ShadowDialog.getLatestDialog().findViewById(R.id.notice_message).getRootView();
        assertEquals("该车型程序还未下载，请先下载。", ((TextView) notice.findViewById(R.id.notice_message)).getText().toString());
        notice.findViewById(R.id.notice_download).performClick();
        // Waits until the download has finished and the vehicle screen has been started.
        Intent vehicle = waitForStart(home, VehicleRightActivity.class.getName());
        assertEquals("OBD检测", ((VehicleMenu) vehicle.getSerializableExtra("vehicle_menu")).getDisplayStr());
        // The downloaded file lands under the base directory at the EMISSION path.
        assertTrue(new File(AppDirectories.baseDir + EMISSION, "Car_Type_Num.txt").exists());
    }

    @Test
    public void aNewerVersionBlocksOnlyInUpdateMode2AndIsDownloaded() throws Exception {
        // The server holds V1.10 of the program.
        server.addProgram(EMISSION, Collections.singletonMap("Car_Type_Num.txt", "1001,EMISSION,V1.10\n"));
        SampleData.install(true);
        SampleData.addVehicle("1001", "环检", 1, "V1.10");
        SpecialHomeActivity optional = openHome();
        tapItem(optional, R.id.rvHomeList, 0);
        // Under update mode 1 the newer version does not block, and the vehicle screen opens
        // directly.
        assertEquals(VehicleRightActivity.class.getName(), nextStarted(optional).getComponent().getClassName());

        // Deleting vehicle.db drops the mode-1 record before the same vehicle is added again with
        // mode 2.
        new File(AppDirectories.rootDir, "vehicle.db").delete();
        SampleData.addVehicle("1001", "环检", 2, "V1.10");
        SpecialHomeActivity required = openHome();
        tapItem(required, R.id.rvHomeList, 0);
        assertNull(nextStarted(required));
        View notice = ShadowDialog.getLatestDialog().findViewById(R.id.notice_message).getRootView();
        assertEquals("该车型程序有新版本，请下载更新后使用。", ((TextView) notice.findViewById(R.id.notice_message)).getText().toString());
        notice.findViewById(R.id.notice_download).performClick();
        waitForStart(required, VehicleRightActivity.class.getName());
        // The first line of the local file now matches the server's content, which shows the
        // download replaced it.
        assertEquals("1001,EMISSION,V1.10", Files.readAllLines(new File(AppDirectories.baseDir + EMISSION, "Car_Type_Num.txt").toPath()).get(0));
    }

    @Test
    public void aReturnWhenNoVehicleIsLeftEmptiesTheGrid() throws Exception {
        SampleData.install(true);
        SampleData.addVehicle("1001", "环检", 1, "V1.00");
        // With this version code set, launching through the permissions flow ends by starting the
        // home activity.
        prefs.setAppVersionCode(258);
        Intent start = waitForStart(launch(PERMISSIONS), SpecialHomeActivity.class.getName());
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<SpecialHomeActivity> home = Robolectric.buildActivity(SpecialHomeActivity.class, start).setup();
        // Runs the work posted to the main looper during setup, so the grid is filled before it is
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = home.get().findViewById(R.id.rvHomeList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(3, list.getChildCount());
        // Removing vehicle.db leaves no vehicle record, so the reload on resume must find nothing.
        new File(AppDirectories.rootDir, "vehicle.db").delete();
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // After pause and resume the grid shows no rows at all, not the three stale ones.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void theSpecialMenuMustBeExactlyOneGroup() throws Exception {
        SampleData.install(true);
        SampleData.addVehicle("1001", "环检", 1, "V1.00");
        // A second group folder with its own VehicleGroup.xml gives the program two groups. The
        // special home rejects this: it shows a toast and leaves the grid empty.
        File other = new File(AppDirectories.rootDir, "OTHER");
        other.mkdirs();
        Files.write(new File(other, "VehicleGroup.xml").toPath(), "<VehicleGroup path=\"OTHER\" cn=\"其他\"/>".getBytes());
        SpecialHomeActivity home = openHome();
        assertEquals("专机菜单不符合要求", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid(home).size());
    }

    @Test
    public void permissionsAreOnlyAddedByTheUsersListAndTheVcisVehicles() throws Exception {
        SampleData.install(true);
        SampleData.addVehicle("1001", "环检", 1, "V1.00");
        prefs.setLoginUser("{\"username\":\"tech1\"}");
        prefs.setGuid("guid-1");
        // A logged-in user whose permission list does not name this vehicle gets no permission on
        // the first item.
        prefs.setPermissionsJson("[\"新能源\"]");
        SpecialHomeActivity denied = openHome();
        assertFalse(grid(denied).get(0).isHavePermission());

        // A default VCI whose function powers list vehicle 1001 is enough to grant the permission.
        prefs.setUserVci("[{\"vcisn\":\"V100\",\"isdefault\":1}]");
        prefs.setVciFunctionPowers("{\"V100\":[\"1001\"]}");
        SpecialHomeActivity granted = openHome();
        assertTrue(grid(granted).get(0).isHavePermission());
    }

    @Test
    public void columnsFollowTheItemCountUpToFive() throws Exception {
        SampleData.install(true);
        SampleData.addVehicle("1001", "环检", 1, "V1.00");
        // Rewrites the program's Menu.xml so that one vehicle holds seven children.
        StringBuilder menu = new StringBuilder("<Menu><Vehicle cn=\"环检\" path=\"EMISSION\" vehiclenum=\"1001\">");
        for (int i = 0; i < 7; i++) {
            menu.append("<Vehicle caption=\"C").append(i).append("\" cn=\"功能").append(i).append("\"/>");
        }
        Files.write(new File(AppDirectories.rootDir, "HJG_C100/HJG_C100/China/Menu.xml").toPath(),
                menu.append("</Vehicle></Menu>").toString().getBytes("UTF-8"));
        SpecialHomeActivity home = openHome();
        assertEquals(7, grid(home).size());
        // Seven items still give only five columns.
        assertEquals(5, ((GridLayoutManager) ((RecyclerView) home.findViewById(R.id.rvHomeList)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void mineOpensTheLoginWhenNobodyIsLoggedInAndTheOtherButtonsDoNotCrash() throws Exception {
        SampleData.install(true);
        SpecialHomeActivity home = openHome();
        // The upgrade and data-save buttons are only clicked to show they do not crash.
        home.findViewById(R.id.viewUpgrade).performClick();
        home.findViewById(R.id.viewDataSave).performClick();
        home.findViewById(R.id.viewMine).performClick();
        // With nobody logged in, "mine" starts the login activity and leaves the home open.
        assertEquals("com.jallalor.mds.activity.LoginActivity", nextStarted(home).getComponent().getClassName());
        assertFalse(home.isFinishing());
    }
}
