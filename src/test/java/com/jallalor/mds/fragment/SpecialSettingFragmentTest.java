/*
 * Robolectric tests for the upgrade settings page, which opens in ScanProgressActivity when
 * Upgrade is tapped on the home screen. The page's rows lead to resource checks, download lists
 * and detail pages. openUpgrade must run before tapRow, because it installs the sample data, sets
 * free storage, opens home and starts the screen. seed writes the local ds.db menu and version
 * tables that the checks compare with the server. tapRow clicks a row by its label and waits until
 * a new page is on top or a toast shows, and top then returns that page. The download tests also
 * write OkHttpDownloadDB records and change ShadowStatFs free blocks, network state and VCI
 * connection, then read the state back through ResourceUpdateManager.
 */
package com.jallalor.mds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.SampleData;
import com.jallalor.mds.VciStandIn;
import com.jallalor.mds.dialog.DialogHelper;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.activity.ScanProgressActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.SpecialHomeActivity;
import com.jallalor.mds.novel.VehicleRightActivity;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.vin.db.DsMenuDbManager;
import com.jallalor.mds.sdk.vin.db.DsResourceDbManager;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.vin.update.okhttp.ResourceUpdateManager;
import com.jallalor.mds.sdk.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpecialSettingFragmentTest extends AppTestSupport {
    /**
     * Program folder that the test server serves for vehicle 1001. After a download,
     * Car_Type_Num.txt is expected under baseDir plus this path.
     */
    private static final String EMISSION = "HJG_C100/HJG_C100/China/EMISSION";
    private SpecialHomeActivity home;
    private ScanProgressActivity screen;

    @Before
    public void clearTasks() throws Exception {
        // Clears the static instance field before each test, so download tasks registered in an
        // earlier test are not kept in it.
        setStatic(ResourceUpdateManager.class, "instance", null);
    }

    /** Home (program installed or not, vehicle 1001 at V1.10 on the server, room for downloads), then Upgrade. */
    private void openUpgrade(boolean withProgram) throws Exception {
        SampleData.install(withProgram);
        // 100 blocks in total, all of them free and available, so the storage checks pass unless a
        // test lowers them.
        ShadowStatFs.registerStats(AppDirectories.rootDir, 100, 100, 100);
        SampleData.addVehicle("1001", "环检", 2, "V1.10");
        home = openHome();
        screen = tapAndStart(home, R.id.viewUpgrade, ScanProgressActivity.class);
        // Lets the posted work of the new screen run, so its setting list is filled before the
        // test reads it.
        idle();
    }

    /**
     * Builds one server file entry. cn repeats en, and desc is always the same text.
     */
    public static Map<String, Object> file(String number, String en, String version, long size, String initial) {
        return Map.of("vehiclenum", number, "en", en, "cn", en, "maxver", version, "filesize", size, "initial", initial, "desc", "更新说明");
    }

    /** Function menus (menu, function pairs) and downloaded versions (menu, function, name, version). */
    public static void seed(String[] menus, String... versions) {
        // openOrCreateDatabase needs the parent folder to exist.
        new File(AppDirectories.rootDir).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(AppDirectories.rootDir, "ds.db"), null);
        db.execSQL(DsMenuDbManager.CREATE_TABLE);
        db.execSQL(DsResourceDbManager.CREATE_TABLE);
        // menus holds flat (menu, function) pairs; an odd length would throw at menus[i + 1].
        for (int i = 0; i < menus.length; i += 2) {
            db.execSQL("INSERT INTO ds_menu VALUES (?, ?)", new Object[]{menus[i], menus[i + 1]});
        }
        for (int i = 0; i < versions.length; i += 4) {
            // versions holds groups of four. The last two columns are built, so ("M1", "F1",
            // "1009", "V2.00") also stores "F1功能" and "M1菜单", the names the tabs and detail pages
            // show.
            db.execSQL("INSERT INTO ds_resource_version VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{versions[i], versions[i + 1], versions[i + 2], versions[i + 3], versions[i + 1] + "功能", versions[i] + "菜单"});
        }
        db.close();
    }

    static void idle() {
        // Runs the main-looper tasks that are due within one second, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void tapRow(String name) throws Exception {
        // Settles earlier work and resets the toast, so that the wait below is not met by a toast
        // from a previous tap.
        idle();
        ShadowToast.reset();
        RecyclerView list = screen.findViewById(R.id.ds_special_setting_rl);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Clicks every laid-out row whose label matches; if the label is missing, nothing is
        // clicked and the wait below ends on its own timeout.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tvSettingName)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        waitFor(() -> !(top() instanceof SpecialSettingFragment) || ShadowToast.getTextOfLatestToast() != null);
        idle();
    }

    /** The page that shows on the host's stack. */
    Fragment top() {
        // Returns the last fragment that is not hidden, in FragmentManager order, or null if all
        // are hidden.
        List<Fragment> shown = new ArrayList<>();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                shown.add(fragment);
            }
        }
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    @Test
    public void upgradeShowsTheSettingRowsFlipsAutoUpgradeAndGoesBackHome() throws Exception {
        openUpgrade(true);
        RecyclerView list = screen.findViewById(R.id.ds_special_setting_rl);
        // The settings page has eight rows.
        assertEquals(8, list.getAdapter().getItemCount());
        tapRow("自动升级(APK+诊断资源+路径库)");
        // Tapping the auto-upgrade row switches the saved preference off.
        assertFalse(prefs.isAutoUpgrade());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // The list is laid out again so that the eighth row is rebound and its checkbox shows the
        // new value.
        assertFalse(((CheckBox) list.getChildAt(7).findViewById(R.id.cbSettingSelected)).isChecked());
        tapRow("VCI固件升级");
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());
        idle();
        // The back control on the title bar finishes the screen.
        screen.findViewById(R.id.scan_main_left_back_cl).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theProgramCheckPagesEveryMenuAndADownloadedProgramOpensAtHome() throws Exception {
        // With one item per page, the check has to request several pages to see every menu.
        server.resourcePageSize = 1;
        // F1 carries 1009 at V2.00 and 1001 at V1.10. seed marks 1009 V2.00 as downloaded, so only
        // 1001 (60 bytes) should be listed.
        server.addFunction(server.resources, "M1", "F1", file("1009", "OTHER", "V2.00", 100, "O"), file("1001", "EMISSION", "V1.10", 60, "h"));
        server.addFunction(server.resources, "M2", "F2", file("1002", "EV", "V1.00", 50, "X"));
        server.addProgram(EMISSION, Collections.singletonMap("Car_Type_Num.txt", "1001,EMISSION,V1.10\n"));
        openUpgrade(false);
        seed(new String[]{"M1", "F1", "M2", "F2"}, "M1", "F1", "1009", "V2.00");
        tapRow("升级诊断程序");

        ResourceUpgradeFragment upgrade = (ResourceUpgradeFragment) top();
        LinearLayout tabs = screen.findViewById(R.id.llUpgradeTabs);
        // One tab for each seeded function; the second tab is titled from the stored function name
        // "F2功能".
        assertEquals(2, tabs.getChildCount());
        assertEquals("F2功能", ((TextView) tabs.getChildAt(1)).getText().toString());
        RecyclerView rows = screen.findViewById(R.id.ds_update_list_rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        assertEquals(1, rows.getChildCount());
        assertEquals("1001", ((TextView) rows.getChildAt(0).findViewById(R.id.tvLoadFileName)).getText().toString());
        // A size under a kilobyte is shown in bytes: 60 becomes "60B".
        assertEquals("60B", ((TextView) rows.getChildAt(0).findViewById(R.id.tvFileSize)).getText().toString());

        // Clicking the row downloads the program and unpacks it into the EMISSION folder; the row
        // then reads 已完成.
        rows.getChildAt(0).performClick();
        waitFor(() -> new File(AppDirectories.baseDir + EMISSION, "Car_Type_Num.txt").exists());
        waitFor(() -> "已完成".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tvLoadFileSize)).getText().toString()));
        assertEquals("已完成", ((TextView) rows.getChildAt(0).findViewById(R.id.tvLoadFileSize)).getText().toString());

        // The first back closes the upgrade page and returns to the settings page, and no receiver
        // of a ResourceDownloadFragment inner class may stay registered.
        screen.onBackPressed();
        assertTrue(top() instanceof SpecialSettingFragment);
        assertTrue("the closed pages left no receiver", shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver.getClass().getEnclosingClass() == ResourceDownloadFragment.class));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Sample data was installed without the program, so the home row now opening
        // VehicleRightActivity shows that the download took effect.
        tapItem(home, R.id.rvHomeList, 0);
        Intent vehicle = nextStarted(home);
        assertEquals(VehicleRightActivity.class.getName(), vehicle.getComponent().getClassName());
    }

    @Test
    public void theProgramCheckEndsInNoUpdateAnErrorOrMissingMenus() throws Exception {
        openUpgrade(true);
        tapRow("升级诊断程序");
        // With no menus in ds.db yet, the check stops and asks for the menus to be configured.
        assertEquals("功能菜单不全，请联系运维配置", ShadowToast.getTextOfLatestToast());
        seed(new String[]{"M1", "F1"});
        tapRow("升级诊断程序");
        assertEquals("诊断资源无更新", ShadowToast.getTextOfLatestToast());
        // Adds M2 with an empty function name next to M1/F1; the check must skip it and still
        // report no update.
        seed(new String[]{"M2", ""});
        tapRow("升级诊断程序");
        assertEquals("a menu without a function is passed over", "诊断资源无更新", ShadowToast.getTextOfLatestToast());
        // With the server stopped, the check reports a network failure and the settings page stays
        // on top.
        server.stop();
        tapRow("升级诊断程序");
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof SpecialSettingFragment);
    }

    @Test
    public void theBaseDatabaseCheckListsChangedPathFilesOrSaysNoUpdate() throws Exception {
        openUpgrade(true);
        tapRow("升级基础数据库");
        // No path files on the server yet, so the base database check reports no update.
        assertEquals("无更新", ShadowToast.getTextOfLatestToast());
        // Once the server has a path file under M1/F1, the check opens the upgrade page with an
        // F1功能 tab.
        server.addFunction(server.paths, "M1", "F1", file("route_cn", "ROUTE", "V3.00", 70, "R"));
        tapRow("升级基础数据库");
        assertTrue(top() instanceof ResourceUpgradeFragment);
        assertEquals("F1功能", ((TextView) ((LinearLayout) screen.findViewById(R.id.llUpgradeTabs)).getChildAt(0)).getText().toString());
    }

    @Test
    public void theVinLibraryCheckOpensTheNewerLibraryOrSaysNoUpdate() throws Exception {
        openUpgrade(true);
        tapRow("升级VIN码库");
        assertEquals("VIN码库无更新", ShadowToast.getTextOfLatestToast());
        // 3145728 bytes is 3 × 1048576, which the page shows as "3.00MB", after the version and
        // before the description.
        server.vinLib = Map.of("version", "V2024.05", "fileSize", 3145728, "desc", "新增品牌");
        tapRow("升级VIN码库");
        assertEquals("VIN码库 V2024.05  3.00MB\n新增品牌", ((TextView) top().getView()).getText().toString());
    }

    @Test
    public void downloadedListsShowStoredVersionsAndPathsStillListAfterARefreshError() throws Exception {
        openUpgrade(true);
        tapRow("已下载的诊断资源");
        assertEquals("未查询到已下载诊断资源", ShadowToast.getTextOfLatestToast());
        seed(new String[]{"M1", "F1"}, "M1", "F1", "1001", "V1.00");
        tapRow("已下载的诊断资源");
        // Detail layout: the title, a blank line, then "menu / function" and each file indented as
        // "name  version".
        assertEquals("已下载的诊断资源\n\nM1菜单 / F1功能\n  1001  V1.00", detailText());
        screen.onBackPressed();

        server.addFunction(server.paths, "M1", "F1", file("route_cn", "ROUTE", "V3.00", 70, "R"));
        tapRow("已下载的诊断基础库");
        assertEquals("已下载的诊断基础库\n\nM1菜单 / F1功能\n  route_cn  V3.00", detailText());
        screen.onBackPressed();
        // With the server stopped, the refresh fails, but the path list still shows the entry from
        // the earlier query.
        server.stop();
        tapRow("已下载的诊断基础库");
        assertEquals("已下载的诊断基础库\n\nM1菜单 / F1功能\n  route_cn  V3.00", detailText());
    }

    private String detailText() {
        return ((TextView) ((android.widget.ScrollView) top().getView()).getChildAt(0)).getText().toString();
    }

    /** Opens the update list of the functions' files (each function: name, then its files). */
    private List<ResourceDownloadFragment> openList(Object... functions) throws Exception {
        // functions alternates a function name and its Map array. All functions go under menu "M"
        // on the server and in ds.db, so the check finds them.
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < functions.length; i += 2) {
            server.addFunction(server.resources, "M", (String) functions[i], (Map<String, Object>[]) functions[i + 1]);
            menus.add("M");
            menus.add((String) functions[i]);
        }
        openUpgrade(true);
        seed(menus.toArray(new String[0]));
        tapRow("升级诊断程序");
        List<ResourceDownloadFragment> pages = new ArrayList<>();
        // Each child fragment of the upgrade page is one ResourceDownloadFragment, one per
        // function, in FragmentManager order.
        top().getChildFragmentManager().getFragments().forEach(f -> pages.add((ResourceDownloadFragment) f));
        return pages;
    }

    private static Progress record(String tag, String version, int status) {
        // Stores a download record with the given tag, version and status. It unpacks to baseDir
        // plus the tag, with the zip beside it. replace overwrites an earlier record with the same
        // tag, which the later call for B relies on.
        Progress progress = new Progress(0);
        progress.tag = tag;
        progress.fileVersion = version;
        progress.status = status;
        progress.unzipPath = AppDirectories.baseDir + tag;
        progress.filePath = progress.unzipPath + ".zip";
        OkHttpDownloadDB.getInstance().replace(progress);
        return progress;
    }

    private static View row(ResourceDownloadFragment page, int position) {
        RecyclerView rows = page.getView().findViewById(R.id.ds_update_list_rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        return rows.getChildAt(position);
    }

    private static String status(ResourceDownloadFragment page, int position) {
        return ((TextView) row(page, position).findViewById(R.id.tvLoadFileSize)).getText().toString();
    }

    @Test
    public void storedRecordsDecideTheListStateAPauseAllPausesAndDropsFailedOnes() throws Exception {
        SampleData.install(true);
        // Only A's unpack folder exists on disk.
        new File(AppDirectories.baseDir, "A").mkdirs();
        record("A", "V1", 5);
        record("B", "V1", 2);
        record("C", "V1", 1);
        record("D", "V0", 5);
        record("E", "V1", 4);
        record("F", "V1", 8);
        List<ResourceDownloadFragment> pages = openList("F1", new Map[]{file("A", "A", "V1", 10, "A")},
                "F2", new Map[]{file("B", "B", "V1", 10, "B"), file("C", "C", "V1", 10, "C")},
                "F3", new Map[]{file("D", "D", "V1", 10, "D"), file("E", "E", "V1", 10, "E"), file("F", "F", "V1", 10, "F")});
        // Built from these records, the three pages report states 0, 2 and 1.
        assertEquals(0, pages.get(0).getUpdateState());
        assertEquals(2, pages.get(1).getUpdateState());
        assertEquals(1, pages.get(2).getUpdateState());
        // D's record was stored at V0 while the server offers V1, so it is removed from the
        // database.
        assertNull("a record of another version is dropped", OkHttpDownloadDB.getInstance().get("D"));

        ((LinearLayout) screen.findViewById(R.id.llUpgradeTabs)).getChildAt(2).performClick();
        idle();
        screen.findViewById(R.id.btnUpgradePauseAll).performClick();
        idle();
        // On F3, pause-all drops E's task and record and sets F's task status to 3. B, on the
        // second page, keeps status 2.
        assertNull(ResourceUpdateManager.getInstance().getUpdateTask("E"));
        assertNull(OkHttpDownloadDB.getInstance().get("E"));
        assertEquals(3, ResourceUpdateManager.getInstance().getUpdateTask("F").progress.status);
        assertEquals(2, ResourceUpdateManager.getInstance().getUpdateTask("B").progress.status);
        assertEquals("已暂停", status(pages.get(2), 2));

        // The record is written again for B so that onProgress is given a stored Progress with
        // fraction and speed set.
        Progress progress = record("B", "V1", 2);
        progress.fraction = 0.456f;
        progress.speed = 2048;
        pages.get(1).onProgress(progress);
        // 0.456 of the bar becomes 45, the fraction times 100 with its decimals dropped, and 2048
        // bytes per second is shown as 2048 / 1024 = "2.00KB/S".
        assertEquals(45, ((ProgressBar) row(pages.get(1), 0).findViewById(R.id.progressBarLoad)).getProgress());
        assertEquals("2.00KB/S", status(pages.get(1), 0));
        // C, the second row of that page, has not started and reads 等待下载.
        assertEquals("等待下载", status(pages.get(1), 1));
    }

    private static String alert() {
        // Gives the message of the latest dialog only if it is a DialogHelper that is still
        // showing, or null otherwise.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof DialogHelper && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString() : null;
    }

    @Test
    public void downloadsNeedNetworkRoomAndNoConnectedVciAndStartOneByOne() throws Exception {
        int block = ShadowStatFs.BLOCK_SIZE;
        // File sizes are set in storage blocks: X needs 3 blocks and Y needs 2.
        List<ResourceDownloadFragment> pages = openList("F1", new Map[]{file("X", "X", "V1", 3L * block, "X"), file("Y", "Y", "V1", 2L * block, "Y")});
        ResourceDownloadFragment page = pages.get(0);
        // With 5 blocks free for 5 blocks of files, download-all is refused with the storage alert
        // and no task for X is created.
        ShadowStatFs.registerStats(AppDirectories.rootDir, 100, 5, 5);
        screen.findViewById(R.id.btnUpgradeAll).performClick();
        idle();
        assertEquals("检测到系统剩余的存储空间不足，无法进行全部下载，请注意清理存储空间。", alert());
        assertNull(ResourceUpdateManager.getInstance().getUpdateTask("X"));
        ShadowDialog.getLatestDialog().dismiss();

        // With 3 blocks free, a single tap on X (3 blocks) is accepted: as much room as the file
        // needs is enough.
        ShadowStatFs.registerStats(AppDirectories.rootDir, 100, 3, 3);
        idle();
        row(page, 0).performClick();
        assertNull("as much room as the file is enough", alert());
        assertTrue(ResourceUpdateManager.getInstance().getUpdateTask("X") != null);
        // With 1 block free, Y (2 blocks) is refused.
        ShadowStatFs.registerStats(AppDirectories.rootDir, 100, 1, 1);
        idle();
        row(page, 1).performClick();
        assertEquals("检测到系统剩余的存储空间不足，无法下载，请注意清理存储空间。", alert());
        assertNull(ResourceUpdateManager.getInstance().getUpdateTask("Y"));
        ShadowDialog.getLatestDialog().dismiss();

        ShadowStatFs.registerStats(AppDirectories.rootDir, 100, 100, 100);
        // Clears the manager again so that download-all starts from no tasks.
        setStatic(ResourceUpdateManager.class, "instance", null);
        screen.findViewById(R.id.btnUpgradeAll).performClick();
        assertTrue(ResourceUpdateManager.getInstance().getUpdateTask("X") != null);
        // Download-all starts the first row at once and the next one 100 ms later, so Y appears
        // only after the looper advances 100 ms.
        assertNull("the next row starts 100 ms later", ResourceUpdateManager.getInstance().getUpdateTask("Y"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ResourceUpdateManager.getInstance().getUpdateTask("Y") != null);

        VciStandIn.phone(true, true);
        VciStandIn vci = VciStandIn.classic("123456789012");
        BluetoothConnectManager manager = BluetoothConnectManager.getInstance();
        manager.setConnectSn("123456789012");
        manager.pairDevice();
        vci.found();
        vci.bonded();
        waitFor(manager::isConnected);
        idle();
        assertTrue(manager.isConnected());
        idle();
        row(page, 0).performClick();
        assertEquals("检测到VCI蓝牙已连接，为保证检测扫描不受升级影响，请断开蓝牙后再进行升级操作！", alert());
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.btnUpgradeAll).performClick();
        assertEquals("检测到VCI蓝牙已连接，为保证检测扫描不受升级影响，请断开蓝牙后再进行升级操作！", alert());
        // The VCI check stops download-all before any loading dialog is shown.
        assertFalse(LoadingDialog.isShowing());

        // Takes away the active network while the VCI is still connected; the tap then shows the
        // network toast.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        idle();
        row(page, 0).performClick();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }
}
