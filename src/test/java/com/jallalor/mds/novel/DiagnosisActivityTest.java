/*
 * Robolectric tests of DiagnosisActivity, the brand chooser opened from the tablet home's New
 * Energy tile after SampleData.installNewEnergy. openBrands builds the screen from the home's
 * started intent and drains the main looper. currentGrid lays out the current tab's grid so its
 * children exist for taps. brandNames reads the adapter's data, with the side bar's padding items
 * shown as "". The tests cover tabs, sorting and search, opening the vehicle screen, downloads and
 * version prompts, permissions, the side bar, and the ANCHE brand's route, network and VCI checks.
 */
package com.jallalor.mds.novel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.SampleData;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.ScanProgressActivity;
import com.jallalor.mds.adapter.ChooseBrandAdapter;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.util.MenuCacheManager;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.sort.WaveSideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisActivityTest extends AppTestSupport {
    /**
     * The relative folder of the group's China menus, used under rootDir for menu XML and under
     * baseDir for installed programs.
     */
    private static final String CHINA = "NewEnergy/NewEnergy/China/";

    /** The tablet home's New Energy tile opens the brand screen of the New Energy group. */
    private DiagnosisActivity openNewEnergy() throws Exception {
        // installNewEnergy has to run before openBrands. The backslash test calls openBrands
        // directly so it can change the installed files in between.
        SampleData.installNewEnergy();
        return openBrands();
    }

    private DiagnosisActivity openBrands() throws Exception {
        D80EVHomeActivity home = Robolectric.buildActivity(D80EVHomeActivity.class).setup().get();
        home.findViewById(R.id.viewNewEnergy).performClick();
        DiagnosisActivity brands = Robolectric.buildActivity(DiagnosisActivity.class, nextStarted(home)).setup().get();
        // Drains the main looper so the work posted while loading the tabs has filled the grids
        // before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return brands;
    }

    private static RecyclerView currentGrid(DiagnosisActivity brands) {
        ViewPager pager = brands.findViewById(R.id.pager);
        // Takes the pager's child at the current index as that page's view.
        RecyclerView grid = pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.recyclerView);
        // Measuring and laying the grid out on a 1000 by 3000 area makes the RecyclerView create
        // child views for the items, which tapBrand reaches by index.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 3000);
        return grid;
    }

    private static List<String> brandNames(DiagnosisActivity brands) {
        List<String> names = new ArrayList<>();
        for (VehicleMenu menu : ((ChooseBrandAdapter) currentGrid(brands).getAdapter()).getDatas()) {
            // Empty menus are the padding items added while the side bar is held, kept as "" so
            // lists still compare by position.
            names.add(menu.isEmpty() ? "" : menu.getDisplayStr());
        }
        return names;
    }

    private static VehicleMenu brand(DiagnosisActivity brands, int position) {
        return ((ChooseBrandAdapter) currentGrid(brands).getAdapter()).getDatas().get(position);
    }

    /** Taps (or long-presses) a brand of the current tab a second after the last tap. */
    private static void tapBrand(DiagnosisActivity brands, int position, boolean longPress) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The child index matches the adapter position only because the grid is laid out from the
        // top with no scrolling.
        View item = currentGrid(brands).getChildAt(position);
        if (longPress) {
            item.performLongClick();
        } else {
            item.performClick();
        }
        // Idling after the tap runs whatever the click handler posted, such as a notice dialog,
        // before the test checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String noticeMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notice_message)).getText().toString();
    }

    @Test
    public void theNewEnergyTileShowsOneTabPerMenuWithItsBrandsSortedAndSearchable() throws Exception {
        DiagnosisActivity brands = openNewEnergy();
        ViewPager pager = brands.findViewById(R.id.pager);
        assertEquals("新能源汽车", brands.getTitle().toString());
        // The group's menu gives three tabs, and tab 1 is the pure-electric one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("纯电动", pager.getAdapter().getPageTitle(1));
        // The first tab's brands come out in pinyin order: an, bei, bi, li, wei.
        assertEquals(List.of("安车检测", "北汽", "比亚迪", "理想", "蔚来"), brandNames(brands));

        brands.findViewById(R.id.iv_search).performClick();
        EditText search = brands.findViewById(R.id.et_search);
        search.setText("理");
        shadowOf(Looper.getMainLooper()).idle();
        // Typing one character filters the current tab's list down to the brands containing it.
        assertEquals(List.of("理想"), brandNames(brands));

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Changing tab clears the search box and shows the new tab's full list, which holds a
        // single brand.
        assertEquals("", search.getText().toString());
        assertEquals(List.of("比亚迪"), brandNames(brands));
    }

    @Test
    public void aCurrentBrandOpensTheVehicleScreenWithItsProgram() throws Exception {
        DiagnosisActivity brands = openNewEnergy();
        // Position 2 is the third brand of the sorted first tab, whose program is installed.
        tapBrand(brands, 2, false);

        Intent vehicle = waitForStart(brands, VehicleRightActivity.class.getName());
        String program = AppDirectories.baseDir + CHINA + "BYD/";
        // The program path is the brand's folder under the China folder of baseDir, and the base
        // path is the China folder itself.
        assertEquals(program, vehicle.getStringExtra("DiagnosisProgramPath"));
        assertEquals(AppDirectories.baseDir + CHINA, vehicle.getStringExtra("BaseDiagnosisProgramPath"));
        assertEquals("新能源汽车", vehicle.getStringExtra("activeName"));
        // Entry 1 of the title map is the brand name and installed version joined by "==".
        assertEquals("比亚迪==V2.00", ((IntentTitleLeader) vehicle.getSerializableExtra("titleLeader")).getMapLeader().get(1));
        assertTrue(AppConfig.isVip);
        VehicleRightActivity screen = Robolectric.buildActivity(VehicleRightActivity.class, vehicle).setup().get();
        // The vehicle screen's title joins the tab name and the brand with " > ".
        assertEquals("全部 > 比亚迪", ((TextView) screen.findViewById(R.id.tvVehicleTitle)).getText().toString());
    }

    @Test
    public void aBrandWhosePathHasBackslashesOpensItsInstalledProgram() throws Exception {
        SampleData.installNewEnergy();
        Path menu = Paths.get(AppDirectories.rootDir + CHINA + "All/Menu.xml");
        // Rewrites the brand's path attribute in the All tab's Menu.xml to the backslash form
        // EV\BYD. The program folder is then moved to match, and the expected path uses forward
        // slashes.
        Files.write(menu, new String(Files.readAllBytes(menu), UTF_8).replace("path=\"BYD\"", "path=\"EV\\BYD\"").getBytes(UTF_8));
        new File(AppDirectories.baseDir + CHINA + "EV").mkdirs();
        Files.move(Paths.get(AppDirectories.baseDir + CHINA + "BYD"), Paths.get(AppDirectories.baseDir + CHINA + "EV/BYD"));
        DiagnosisActivity brands = openBrands();
        tapBrand(brands, 2, false);
        Intent vehicle = waitForStart(brands, VehicleRightActivity.class.getName());
        assertEquals(AppDirectories.baseDir + CHINA + "EV/BYD/", vehicle.getStringExtra("DiagnosisProgramPath"));
    }

    @Test
    public void aMissingProgramIsDownloadedAndOpensAndANewerOneCanBeDeclined() throws Exception {
        // Only this brand's program is put on the fake server, as a single Car_Type_Num.txt whose
        // version field is V1.00.
        server.addProgram(CHINA + "BAIC", Collections.singletonMap("Car_Type_Num.txt", "2002,BAIC,V1.00\n"));
        DiagnosisActivity brands = openNewEnergy();
        tapBrand(brands, 1, false);
        // The second brand has no installed program, so tapping it shows the not-downloaded notice
        // instead of opening.
        assertEquals("该车型程序还未下载，请先下载。", noticeMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.notice_download).performClick();
        Intent vehicle = waitForStart(brands, VehicleRightActivity.class.getName());
        // After the download the vehicle screen opens with the version read from the downloaded
        // Car_Type_Num.txt, and the file sits under baseDir.
        assertEquals("北汽==V1.00", ((IntentTitleLeader) vehicle.getSerializableExtra("titleLeader")).getMapLeader().get(1));
        assertTrue(new File(AppDirectories.baseDir + CHINA + "BAIC/Car_Type_Num.txt").exists());

        tapBrand(brands, 3, false);
        // The fourth brand's installed program is reported as out of date.
        assertEquals("该车型程序有新版本，请下载更新后使用。", noticeMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.notice_cancel).performClick();
        vehicle = waitForStart(brands, VehicleRightActivity.class.getName());
        // Declining the update still opens the installed program at V1.00.
        assertEquals("理想==V1.00", ((IntentTitleLeader) vehicle.getSerializableExtra("titleLeader")).getMapLeader().get(1));

        tapBrand(brands, 2, true);
        // A long press on an installed brand asks whether to download its program again.
        assertEquals("重新下载该车型程序？", noticeMessage());
    }

    @Test
    public void permissionsComeFromTheVcisVehiclesWhenSignedInAndAreAllGrantedOtherwise() throws Exception {
        // With no user signed in, the permissions JSON lists only the third brand, yet the second
        // brand is still allowed.
        prefs.setPermissionsJson("[\"比亚迪\"]");
        assertTrue(brand(openNewEnergy(), 1).isHavePermission());

        // Once a user is signed in, permissions come from the default VCI's function powers. With
        // V100 holding only "2001", the second brand is denied and the third allowed.
        C90Application.getInstance().setLoginUser(new LoginUser());
        prefs.setUserVci("[{\"vcisn\":\"V100\",\"isdefault\":1}]");
        prefs.setVciFunctionPowers("{\"V100\":[\"2001\"]}");
        DiagnosisActivity brands = openNewEnergy();
        assertFalse(brand(brands, 1).isHavePermission());
        assertTrue(brand(brands, 2).isHavePermission());
    }

    @Test
    public void draggingTheSideBarPadsEachLetterToFullRowsAndReleasingRestoresTheList() throws Exception {
        DiagnosisActivity brands = openNewEnergy();
        WaveSideBar sideBar = ((View) currentGrid(brands).getParent()).findViewById(R.id.sidrbar);
        // The side bar needs a size before a touch at y=150 can map to a letter.
        sideBar.layout(0, 0, 40, 400);
        long now = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 150, 0));
        // While held, each letter's group is padded with "" to whole rows of three. The
        // single-brand groups a, l and w each get two blanks, and the b group of two gets one,
        // giving 12 items in four rows.
        assertEquals(List.of("安车检测", "", "", "北汽", "比亚迪", "", "理想", "", "", "蔚来", "", ""), brandNames(brands));
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 150, 0));
        assertEquals(List.of("安车检测", "北汽", "比亚迪", "理想", "蔚来"), brandNames(brands));
    }

    /** The ANCHE brand: a route-table match starts the scan when online and the VCI may test it. */
    @Test
    public void anAncheBrandNeedsARouteANetworkAndAnAuthorizedVci() throws Exception {
        // The route table is static and survives between tests, so it is emptied here and again at
        // the end.
        VinUtils.getRouteMenus().clear();
        DiagnosisActivity brands = openNewEnergy();
        // Registers the ANCHE program folder with the menu cache. With an empty route table, the
        // tap then toasts a request to download the OBD annual-inspection base library.
        MenuCacheManager.getInstance().addDirectory(AppDirectories.baseDir + CHINA + "ANCHE/");
        tapBrand(brands, 0, false);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请下载 OBD年检预检 诊断基础库", ShadowToast.getTextOfLatestToast());

        VinUtils.getRouteMenus().add(new RouteMenuTable("ANCHE", "anche.png"));
        ConnectivityManager network = (ConnectivityManager) brands.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored after the offline check.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        tapBrand(brands, 0, false);
        // A condition that never holds makes the wait run its full length, so a late start or
        // loading dialog would have time to appear.
        waitFor(() -> false);
        assertNull(nextStarted(brands));
        assertFalse(LoadingDialog.isShowing());

        shadowOf(network).setActiveNetworkInfo(online);
        tapBrand(brands, 0, false);
        // Online but with no connected VCI or function powers, a dialog shows and closes without
        // starting a scan.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(brands));

        BluetoothConnectManager.getInstance().setConnectSn("V100");
        prefs.setVciFunctionPowers("{\"V100\":[\"2005\"]}");
        tapBrand(brands, 0, false);
        Intent scan = waitForStart(brands, ScanProgressActivity.class.getName());
        // With the connected VCI V100 holding "2005", the tap starts the scan with scan_type 1.
        assertEquals(1, scan.getIntExtra("scan_type", 0));
        // The route entry is renamed to OBD but keeps the file name anche.png, which the brand's
        // new icon path ends with, and the scan still starts with type 1.
        VinUtils.getRouteMenus().set(0, new RouteMenuTable("OBD", "anche.png"));
        brand(brands, 0).setIcon("icons/anche.png");
        tapBrand(brands, 0, false);
        assertEquals(1, waitForStart(brands, ScanProgressActivity.class.getName()).getIntExtra("scan_type", 0));
        VinUtils.getRouteMenus().clear();
    }

    @Test
    public void theUnusedPromptsOpenTheLoginForAResultAndAnAlertThatItsButtonCloses() throws Exception {
        DiagnosisActivity brands = openNewEnergy();
        brands.showVciNotAuthorized();
        // The message says the VCI is not authorized for this vehicle model, and its positive
        // button only dismisses the dialog.
        assertEquals("该VCI未获此车型的授权", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        brands.showUnloginDialog();
        ShadowActivity.IntentForResult login = shadowOf(brands).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The unlogged prompt starts the login for result with request code 100 and LOGIN_FROM 5.
        assertEquals(100, login.requestCode);
        assertEquals(5, login.intent.getIntExtra("LOGIN_FROM", 0));
    }
}
