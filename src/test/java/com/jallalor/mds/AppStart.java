package com.jallalor.mds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.KeyEvent;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.activity.ChooseFunctionActivity;
import com.jallalor.mds.activity.DFHSMainActivity;
import com.jallalor.mds.activity.DFHSMainActivityTest;
import com.jallalor.mds.scanphone.ScanPhoneMainActivity;
import com.jallalor.mds.scanphone.ScanPhoneMainActivityTest;
import com.jallalor.mds.activity.diagnosis.ShowBatteryPackDataStreamActivity;
import com.jallalor.mds.adapter.DataStreamAdapter;
import com.jallalor.mds.cbz.ClearDtcActivity;
import com.jallalor.mds.cbz.ClearDtcResultActivity;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.httpbean.DownloadVehicle;
import com.jallalor.mds.sdk.vin.bean.MatchVin;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.activity.DataSaveShowActivity;
import com.jallalor.mds.activity.IWebViewActivity;
import com.jallalor.mds.activity.ScanProgressActivity;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.MessageCenterActivity;
import com.jallalor.mds.activity.ScanMainActivity;
import com.jallalor.mds.activity.ScanMainActivityTest;
import com.jallalor.mds.activity.MessageDetailActivity;
import com.jallalor.mds.activity.SplashActivity;
import com.jallalor.mds.cbz.CbzBindVciActivity;
import com.jallalor.mds.cbz.CbzBleConnectActivity;
import com.jallalor.mds.cbz.CbzBleConnectActivityTest;
import com.jallalor.mds.cbz.CbzVehicleSelectActivity;
import com.jallalor.mds.cbz.VehicleListActivity;
import com.jallalor.mds.fragment.SpecialSettingFragmentTest;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.ChangeUserNameActivity;
import com.jallalor.mds.novel.D80EVHomeActivity;
import com.jallalor.mds.novel.DiagnosisActivity;
import com.jallalor.mds.novel.MineActivity;
import com.jallalor.mds.novel.ServiceActivity;
import com.jallalor.mds.novel.ShoppingCartActivity;
import com.jallalor.mds.novel.SpecialHomeActivity;
import com.jallalor.mds.novel.VehicleRightActivity;
import com.jallalor.mds.sdk.diagnosis.menu.TreeElement;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.httpbean.BindVehicleBean;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The README's start command: plays Android's part. It starts the launcher activity with the
 * server stand-in running, follows the screens that the app opens (and goes back when one
 * finishes), prints each one's texts, taps what a user taps, and saves the last screen as
 * target/last-screen.png. -Drun=... picks what the user does:
 * (none) first run: agrees to the terms and skips the advert;
 * later: a later run (version 258, a saved user, a default VCI, the sample program folders of
 * src/test/resources/sample) that taps the first vehicle of the home grid, its first system, the
 * special functions, idle learning, and answers its dialogs;
 * newenergy: the tablet home (started by Intent: nothing in this product opens it), its New Energy
 * tile, the brand BYD;
 * login: a later run without a user: Mine, a wrong then the right password, Mine, a new user name;
 * sms: a later run without a user: Mine, sign-in with the SMS code, confirming the new device;
 * messages: a later run, signed in: Mine, Messages (two types), opens a text message;
 * lessons: a later run, signed in: the home's lessons (the page's address is printed);
 * mall: a later run without a user, WeChat installed: the home's mall, sign-in for it, the page's
 * WeChat pay (never paid here);
 * vci: a later run, signed in, with a bound BLE VCI (the VCI stand-in): the connect screen, which
 * nothing in this product starts, is started by Intent with the extras its caller would put
 * (the bound VCI's serial, the vehicle of the sample program, its country and brand); Begin scan
 * connects the VCI and opens the vehicle screen;
 * bind: a later run, signed in: the vehicle type screen (started by Intent for result 400, as its
 * caller would), its one type's brands, a brand; then the bind screen for that brand (by Intent,
 * its caller's BindVehicleBean), where discovery finds a classic VCI, a tap fills it in, bind;
 * upgrade: a later run whose EMISSION program is missing, one function menu, and a newer package of
 * it on the server: the home's Upgrade, 升级诊断程序, a tap on the package (downloaded and unzipped),
 * back twice to the home, whose first vehicle then opens without a download;
 * scan: a later run, signed in (with access and refresh tokens), a bound BLE VCI: the scan host,
 * which nothing in this product starts, is started by Intent (its services bound as Android
 * would); OBD opens the ANCHE vehicle screen; a smart scan downloads OBDII, connects the VCI, which
 * answers the VIN, picks 大众 of two brands, downloads its program and VIN code library and opens
 * the scan progress, whose upload gives a paid result: the report's pay QR (never paid here); a
 * second smart scan, then the VCI drops on the result: the 5 s dialog and the reset to the home;
 * livedata: a later run, signed in, whose vehicle data has only the EV vehicle: the home grid's
 * battery check, its battery system, the live-data function; the values shown twice, then back
 * (the CSV written under Records is printed);
 * cleardtc: a later run, signed in, with a bound classic VCI: the connect screen by Intent (as for
 * vci) for the EV vehicle; the VCI pairs, the vehicle screen's clear action clears the systems'
 * fault codes (the feedback service's binder handed as Android would), the result, its report
 * uploaded and opened;
 * datasave: a later run with a live-data CSV and a note under Records: the home's Data save, the
 * folder Records, the CSV shown, then the note chosen and deleted;
 * eol: a later run with the EOL program (DONGFENG VASOL): its host, which nothing in this product
 * starts, by Intent with a VIN and the vehicle's info; 整车功能测试 after rain, Start activates the
 * VCU and reads its live data, 15 presses record the steps, the upload's comparison is shown;
 * emission: as eol, before rain, Start then back; 排放检测 on the VCU's live values, 完成检测;
 * order: a later run with the scan-phone login in the KV store (as its login screen leaves it) and
 * an order on the server: the scan-phone host, which nothing in this product starts, by Intent with
 * the order's number and service code; two tested items chosen, WeChat pay (its QR polled, never
 * paid), closed; the order ended.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {
    private final String run = System.getProperty("run", "first");
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private boolean done;
    /** screens started for a result, and the screen that gets it */
    private final Map<Activity, Activity> requesters = new HashMap<>();
    private int mallVisits;
    private boolean upgraded;
    private Intent result;
    private VciStandIn vci;
    private int scanVisits;

    @Test
    public void start() throws Exception {
        // Robolectric's ParcelFileDescriptor.open leaks its descriptor when the file is missing (as
        // Glide tries the icons of brands not yet downloaded); Android throws first. No stack traces for it.
        CloseGuard.setEnabled(false);
        server.addAdvert("HJG_P_1080_1920", "spring-check", 5, null, Color.ORANGE);
        server.addUser("tech01", "13800000001", "secret1");
        if (!run.equals("first")) {
            SampleData.install(!run.equals("upgrade"));
            if (run.equals("livedata")) {
                SampleData.addVehicle("1002", "新能源", 1, "V1.00");
            } else {
                SampleData.addVehicle("1001", "环检", 1, "V1.00");
            }
            prefs.setAppVersionCode(258);
            prefs.setUserVci("[{\"vcisn\":\"V100\",\"isdefault\":1}]");
        }
        server.addMessageType(1, "通知");
        server.addMessageType(2, "活动");
        server.addMessage(1, "tech01", "保养提醒", 1, "<p>请按时保养</p>");
        server.addMessage(1, "tech01", "新功能", 2, "https://h5.example/news/1");
        if (run.equals("scan")) {
            prefs.setUserVci("[{\"vcisn\":\"901234567890\",\"isdefault\":1}]");
            prefs.saveDeviceId("901234567890");
            prefs.setAccessToken("access-1");
            prefs.setRefreshToken("refresh-tech01");
            ScanMainActivityTest.programs(server, prefs);
            SampleData.copy("sample/scan/ANCHE", AppDirectories.baseDir + "ANCHE");
            SampleData.addVehicle("2005", "ANCHE", 1, "V1.00");
            server.reportPrice = 990;
            ScanMainActivityTest.bindServices();
            VciStandIn.phone(true, true);
            vci = VciStandIn.ble("901234567890");
        } else if (run.equals("vci")) {
            prefs.setUserVci("[{\"vcisn\":\"901234567890\",\"isdefault\":1}]");
            prefs.saveDeviceId("901234567890");
            SampleData.copy("sample/program", AppDirectories.rootDir);
            VciStandIn.phone(true, true);
            vci = VciStandIn.ble("901234567890");
        } else if (run.equals("cleardtc")) {
            prefs.setUserVci("[{\"vcisn\":\"123456789012\",\"isdefault\":1}]");
            prefs.saveDeviceId("123456789012");
            SampleData.copy("sample/program", AppDirectories.rootDir);
            VciStandIn.phone(true, true);
            vci = VciStandIn.classic("123456789012");
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FeedbackService.class),
                    Robolectric.setupService(FeedbackService.class).onBind(null));
        } else if (run.equals("bind")) {
            server.vehicleTypes.put(1, "乘用车");
            server.addBrand(1, "奥迪", "aodi");
            server.addBrand(1, "比亚迪", "biyadi");
            VciStandIn.phone(true, true);
        }
        if (run.equals("later") || run.equals("messages") || run.equals("lessons") || run.equals("vci") || run.equals("bind")
                || run.equals("livedata") || run.equals("cleardtc") || run.equals("scan")) {
            prefs.setLoginUser("{\"username\":\"tech01\",\"phone\":\"13800000001\"}");
            prefs.setGuid("guid-tech01");
        }
        if (run.equals("upgrade")) {
            String emission = "HJG_C100/HJG_C100/China/EMISSION";
            Map<String, String> files = new HashMap<>();
            Path program = Paths.get(SampleData.class.getClassLoader().getResource("sample/program/" + emission).toURI());
            try (Stream<Path> walk = Files.walk(program)) {
                for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    files.put(program.relativize(file).toString(), new String(Files.readAllBytes(file)));
                }
            }
            server.addProgram(emission, files);
            server.addFunction(server.resources, "HJG", "EMISSION", SpecialSettingFragmentTest.file("1001", "EMISSION", "V1.00", 4096, "H"));
            SpecialSettingFragmentTest.seed(new String[]{"HJG", "EMISSION"});
            // the phone's storage has room for the package
            ShadowStatFs.registerStats(AppDirectories.rootDir, 100, 100, 100);
        }
        if (run.equals("datasave")) {
            File records = new File(AppDirectories.rootDir, "Records");
            records.mkdirs();
            Files.write(new File(records, "tech01_20240501_101500.csv").toPath(), "时间,电压\n10:15:00,3.2\n10:15:01,3.3\n".getBytes());
            Files.write(new File(records, "note.txt").toPath(), "左前轮胎压偏低".getBytes());
        }
        if (run.equals("mall")) {
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        }
        Activity screen;
        if (run.equals("newenergy")) {
            SampleData.installNewEnergy();
            server.addImage("/download/functionImg/new/PAD/NewEnergy/img/ev.png", Color.GREEN);
            screens.push(Robolectric.buildActivity(D80EVHomeActivity.class).setup());
            screen = screens.peek().get();
        } else {
            screen = launch(PERMISSIONS);
        }
        print(screen);
        for (Activity next = screen; next != null && !done; next = next(screen)) {
            screen = next;
            act(screen);
            Activity current = screen;
            waitFor(() -> done || shadowOf(current).peekNextStartedActivity() != null || current.isFinishing());
        }
        System.out.println("server: users " + server.users.values() + "; bound devices " + server.bindings);
        save(screen);
    }

    /** The screen the app opens next, or the one below when this one finished, else null. */
    private Activity next(Activity screen) throws Exception {
        Intent next = nextStarted(screen);
        if (next != null && next.getComponent() != null) {
            if (screen.isFinishing() && !screens.isEmpty()) {
                screens.pop();
            }
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ShadowActivity.IntentForResult forResult = shadowOf(screen).getNextStartedActivityForResult();
            screens.push(Robolectric.buildActivity(type, next).setup());
            if (forResult != null && forResult.requestCode >= 0 && forResult.intent.filterEquals(next)) {
                requesters.put(screens.peek().get(), screen);
            }
        } else if (screen.isFinishing() && screens.size() > 1) {
            screens.pop();
            screens.peek().pause();
            if (requesters.containsKey(screen)) {
                System.out.println("result: " + shadowOf(screen).getResultCode());
                result = shadowOf(screen).getResultIntent();
                shadowOf(requesters.remove(screen)).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
            screens.peek().resume();
            System.out.println("back:");
        } else if (next != null) {
            return next(screen);
        } else {
            return null;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(screens.peek().get());
        return screens.peek().get();
    }

    /** What the user does on this screen. */
    private void act(Activity screen) throws Exception {
        if (screen instanceof SplashActivity) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                print("dialog", dialog.getWindow().getDecorView());
                dialog.findViewById(R.id.privacy_check).performClick();
                dialog.findViewById(R.id.privacy_agree).performClick();
            }
            View advert = screen.findViewById(R.id.advertisingimage);
            waitFor(() -> advert.getVisibility() == View.VISIBLE);
            print(screen);
            tap(screen, R.id.btn_jump_over);
        } else if (screen instanceof SpecialHomeActivity && (run.equals("later") || run.equals("livedata"))) {
            System.out.println("tap: the first vehicle of the grid");
            ((RecyclerView) screen.findViewById(R.id.rvHomeList)).getChildAt(0).performClick();
        } else if (screen instanceof D80EVHomeActivity) {
            tap(screen, R.id.viewNewEnergy);
        } else if (screen instanceof DiagnosisActivity) {
            System.out.println("tap: 比亚迪");
            ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
        } else if (screen instanceof SpecialHomeActivity && (run.equals("eol") || run.equals("emission"))) {
            System.out.println("start: DFHSMainActivity by Intent (vin, VehicleInfo)");
            screen.startActivity(DFHSMainActivityTest.intent());
        } else if (screen instanceof DFHSMainActivity) {
            checks((DFHSMainActivity) screen);
            done = true;
        } else if (screen instanceof SpecialHomeActivity && run.equals("order")) {
            System.out.println("start: ScanPhoneMainActivity by Intent (orderNum SP1001, serverCode S88)");
            ScanPhoneMainActivityTest.login(ScanPhoneMainActivityTest.LOGIN);
            ScanPhoneMainActivityTest.order(server, "SP1001", "10", ScanPhoneMainActivityTest.item(2, "OBD检测", 2, "30", false, "R1"),
                    ScanPhoneMainActivityTest.item(1, "一键检测", 2, "20", false, "R2"), ScanPhoneMainActivityTest.item(4, "专项检测", 1, "15", false, null));
            screen.startActivity(new Intent(screen, ScanPhoneMainActivity.class).putExtra("orderNum", "SP1001").putExtra("serverCode", "S88"));
        } else if (screen instanceof ScanPhoneMainActivity) {
            order((ScanPhoneMainActivity) screen);
            done = true;
        } else if (screen instanceof SpecialHomeActivity && run.equals("scan") && scanVisits == 0) {
            System.out.println("start: ScanMainActivity by Intent");
            screen.startActivity(new Intent(screen, ScanMainActivity.class));
        } else if (screen instanceof ScanMainActivity) {
            scan((ScanMainActivity) screen);
        } else if (screen instanceof VehicleRightActivity && run.equals("scan")) {
            System.out.println("back");
            screen.finish();
        } else if (screen instanceof VehicleRightActivity && run.equals("cleardtc")) {
            tap(screen, R.id.btnClearDtc);
        } else if (screen instanceof ClearDtcActivity) {
            print(screen);
        } else if (screen instanceof ClearDtcResultActivity) {
            waitFor(() -> !LoadingDialog.isShowing());
            print(screen);
            System.out.println("server: clear reports " + server.clearReports);
            tap(screen, R.id.rtv_report);
        } else if (screen instanceof IWebViewActivity) {
            System.out.println("page: " + shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
            done = true;
        } else if (screen instanceof ChooseFunctionActivity && run.equals("livedata")) {
            System.out.println("tap: " + ((TreeElement) ((ListView) screen.findViewById(R.id.listView)).getAdapter().getItem(0)).getCaption());
            ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        } else if (screen instanceof ShowBatteryPackDataStreamActivity) {
            waitFor(() -> !LoadingDialog.isShowing());
            print(screen);
            DataStreamAdapter rows = (DataStreamAdapter) ((RecyclerView) screen.findViewById(R.id.rvBatteryPackDataStream)).getAdapter();
            String first = rows.getItem(1).getStrValue();
            waitFor(() -> !first.equals(rows.getItem(1).getStrValue()));
            print(screen);
            System.out.println("back");
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            waitFor(screen::isFinishing);
            for (File csv : new File(AppDirectories.rootDir, "Records").listFiles()) {
                System.out.println("record " + csv.getName() + ":\n" + new String(Files.readAllBytes(csv.toPath())));
            }
            done = true;
        } else if (screen instanceof VehicleRightActivity) {
            done = !run.equals("later") && !run.equals("livedata");
            if (!done) {
                System.out.println("tap: the first system");
                ((RecyclerView) screen.findViewById(R.id.rvSystems)).getChildAt(0).performClick();
            }
        } else if (screen instanceof ChooseFunctionActivity) {
            ListView functions = screen.findViewById(R.id.listView);
            for (int position : new int[]{2, 0}) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                System.out.println("tap: " + ((TreeElement) functions.getAdapter().getItem(position)).getCaption());
                functions.performItemClick(null, position, position);
                shadowOf(Looper.getMainLooper()).idle();
                print(screen);
            }
            for (int i = 0; i < 2; i++) {
                print("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
                System.out.println("tap: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive)).getText());
                ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            done = true;
        } else if (screen instanceof SpecialHomeActivity && run.equals("upgrade") && !upgraded) {
            tap(screen, R.id.viewUpgrade);
        } else if (screen instanceof ScanProgressActivity && run.equals("upgrade")) {
            tapItem(screen, R.id.ds_special_setting_rl, "升级诊断程序");
            waitFor(() -> screen.findViewById(R.id.ds_update_list_rv) != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print(screen);
            System.out.println("tap: the package 1001");
            RecyclerView rows = screen.findViewById(R.id.ds_update_list_rv);
            rows.getChildAt(0).performClick();
            waitFor(() -> "已完成".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tvLoadFileSize)).getText().toString()));
            print(screen);
            System.out.println("back, back");
            screen.onBackPressed();
            screen.onBackPressed();
            upgraded = true;
        } else if (screen instanceof SpecialHomeActivity && run.equals("upgrade")) {
            System.out.println("tap: the first vehicle of the grid");
            ((RecyclerView) screen.findViewById(R.id.rvHomeList)).getChildAt(0).performClick();
        } else if (screen instanceof SpecialHomeActivity && run.equals("datasave")) {
            tap(screen, R.id.viewDataSave);
        } else if (screen instanceof DataSaveShowActivity) {
            tapItem(screen, R.id.data_save_show_recycler_dir, "Records");
            tapItem(screen, R.id.data_save_show_recycler, "tech01_20240501_101500.csv");
            print("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
            ShadowDialog.getLatestDialog().dismiss();
            tap(screen, R.id.btnDataSaveSelect);
            tapItem(screen, R.id.data_save_show_recycler, "note.txt");
            tap(screen, R.id.btnDataSaveDelete);
            waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.dialog_message) != null));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print(screen);
            ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.dialog_message) != null)
                    .forEach(d -> print("dialog", d.getWindow().getDecorView()));
            done = true;
        } else if (screen instanceof SpecialHomeActivity && run.equals("mall")) {
            tap(screen, R.id.viewMall);
        } else if (screen instanceof SpecialHomeActivity && run.equals("lessons")) {
            tap(screen, R.id.viewRepairInfo);
        } else if (screen instanceof ServiceActivity) {
            System.out.println("page: " + shadowOf((WebView) screen.findViewById(R.id.webViewQiXiuXueYuan)).getLastLoadedUrl());
            done = true;
        } else if (screen instanceof SpecialHomeActivity && run.equals("vci")) {
            System.out.println("start: CbzBleConnectActivity by Intent (its caller's extras)");
            screen.startActivity(CbzBleConnectActivityTest.intent(prefs.getVciSn()));
        } else if (screen instanceof SpecialHomeActivity && run.equals("cleardtc")) {
            System.out.println("start: CbzBleConnectActivity by Intent for the EV vehicle (its caller's extras)");
            Bundle extras = new Bundle();
            extras.putString("DefaultSN", prefs.getVciSn());
            extras.putParcelable("DownloadVehicle", new DownloadVehicle("新能源", "HJG_C100/HJG_C100/China/EV", "V1.00"));
            extras.putParcelable("CountryBrandInfo", new MatchVin.CountryBrandInfo("China", "EV"));
            screen.startActivity(new Intent(screen, CbzBleConnectActivity.class).putExtras(extras));
        } else if (screen instanceof CbzBleConnectActivity && run.equals("cleardtc")) {
            tap(screen, R.id.rt_begin_scan);
            System.out.println("vci: discovery finds 123456789012, it pairs");
            vci.found();
            vci.bonded();
            waitFor(() -> BluetoothConnectManager.getInstance().isConnected());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } else if (screen instanceof CbzBleConnectActivity) {
            tap(screen, R.id.rt_begin_scan);
            print("popup", ((CbzBleConnectActivity) screen).loadingPopup.getContentView());
            waitFor(() -> vci.gattCount() == 1);
            System.out.println("vci: 901234567890 accepts the connection");
            vci.connect(0);
        } else if (screen instanceof SpecialHomeActivity && run.equals("bind") && result == null) {
            System.out.println("start: CbzVehicleSelectActivity by Intent for result 400");
            screen.startActivityForResult(new Intent(screen, CbzVehicleSelectActivity.class), 400);
        } else if (screen instanceof SpecialHomeActivity && run.equals("bind") && !done) {
            Map<String, Object> brand = GsonUtils.toMap(result.getStringExtra("VehicleBean"));
            System.out.println("result 400: " + brand + "; start: CbzBindVciActivity by Intent");
            screen.startActivity(new Intent(screen, CbzBindVciActivity.class).putExtra("BindVehicleBean",
                    new BindVehicleBean(((Number) brand.get("type")).intValue(), (String) brand.get("newCn"))));
        } else if (screen instanceof VehicleListActivity) {
            RecyclerView list = screen.findViewById(R.id.rv_vehicle_list);
            waitFor(() -> list.getChildCount() > 0);
            print(screen);
            System.out.println("tap: the first brand");
            list.getChildAt(0).performClick();
        } else if (screen instanceof CbzBindVciActivity) {
            VciStandIn.classic("123456789012").found();
            ListView list = screen.findViewById(R.id.lv_buletoothName);
            waitFor(() -> list.getCount() > 0);
            print(screen);
            System.out.println("tap: the VCI 123456789012");
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            tap(screen, R.id.rt_bind_commit);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "; server: VCIs bound to vehicles " + server.vehicleBindings);
            done = true;
        } else if (screen instanceof SpecialHomeActivity) {
            done = C90Application.getInstance().getLoginUser() != null && run.equals("sms");
            if (!done) {
                tap(screen, R.id.viewMine);
            }
        } else if (screen instanceof ShoppingCartActivity) {
            System.out.println("page: " + shadowOf((WebView) screen.findViewById(R.id.webViewJbtShopping)).getLastLoadedUrl());
            if (++mallVisits == 2) {
                String order = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\","
                        + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";
                System.out.println("the page calls Order1.wxPay(" + order + ")");
                callJs(screen.findViewById(R.id.webViewJbtShopping), "Order1", "wxPay", order);
            } else if (mallVisits == 3) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                done = true;
            }
        } else if (screen instanceof LoginActivity && (run.equals("login") || run.equals("mall"))) {
            type(screen, R.id.etUsername, "tech01");
            type(screen, R.id.etPassword, "wrong12");
            tap(screen, R.id.btLogin);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            type(screen, R.id.etPassword, "secret1");
            tap(screen, R.id.btLogin);
        } else if (screen instanceof LoginActivity) {
            tap(screen, R.id.btnPhoneLogin);
            type(screen, R.id.etPhoneNum, "13800000001");
            tap(screen, R.id.btGetCheckCode);
            waitFor(() -> server.smsCodes.containsKey("13800000001"));
            type(screen, R.id.etCheckCode, server.smsCodes.get("13800000001"));
            print(screen);
            tap(screen, R.id.btLogin);
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive) != null);
            print("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        } else if (screen instanceof MineActivity && run.equals("messages")) {
            tap(screen, R.id.btnMessages);
        } else if (screen instanceof MessageCenterActivity) {
            RecyclerView list = screen.findViewById(R.id.RvMessageCenter);
            waitFor(() -> list.getChildCount() == 2);
            print(screen);
            System.out.println("tap: the message 保养提醒");
            list.getChildAt(1).performClick();
        } else if (screen instanceof MessageDetailActivity) {
            System.out.println("title: " + screen.getTitle() + "; unread now " + prefs.getMessageUnReadCount());
            done = true;
        } else if (screen instanceof MineActivity) {
            tap(screen, R.id.btnChangeUserName);
        } else if (screen instanceof ChangeUserNameActivity) {
            type(screen, R.id.etNewUserName, "tech02");
            tap(screen, R.id.btnSaveUserName);
            waitFor(() -> "tech02".equals(((TextView) screen.findViewById(R.id.tvUserName)).getText().toString()));
            print(screen);
            done = true;
        }
    }

    /** The scan host: OBD, a smart scan, its result's report, a second scan and the VCI lost. */
    /** The order checklist: two tested items chosen, pay by QR (polled), closed, the order ended. */
    private void order(ScanPhoneMainActivity host) throws Exception {
        RecyclerView items = host.findViewById(R.id.recycler_view_setting);
        waitFor(() -> items.getChildCount() > 0);
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("tap: item " + i);
            items.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(host);
        tap(host, R.id.btnWeiXinPay);
        waitFor(() -> server.orderPayQueries > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> server.orderPayQueries > 1);
        print("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        System.out.println("server: pay requests " + server.orderPays.size() + ", pay-result queries " + server.orderPayQueries + " (unpaid); close the QR");
        ShadowDialog.getLatestDialog().dismiss();
        tap(host, R.id.btnCancelOrder);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment end = (androidx.fragment.app.DialogFragment) host.getSupportFragmentManager().findFragmentByTag("connect_dialog");
        print("dialog", end.requireView());
        end.requireView().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> server.orders.get("SP1001").containsKey("finished"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(host);
    }

    private void checks(DFHSMainActivity host) throws Exception {
        tap(host, R.id.btnDfhsTest);
        shadowOf(Looper.getMainLooper()).idle();
        print("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        System.out.println(run.equals("eol") ? "tap: 淋雨后" : "tap: 淋雨前");
        ShadowDialog.getLatestDialog().findViewById(run.equals("eol") ? R.id.dialog_positive : R.id.dialog_negative).performClick();
        tap(host, R.id.StartRead);
        RecyclerView streams = host.findViewById(R.id.DataStreamRV);
        waitFor(() -> !DFHSMainActivityTest.value(streams, "正极绝缘电阻").isEmpty());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        print(host);
        if (run.equals("eol")) {
            for (int i = 0; i < 15; i++) {
                tap(host, R.id.StartRead);
            }
            waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
            print(host);
            print("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
            Map<String, Object> result = server.eolResults.get(0);
            System.out.println("server: EOL result vin " + result.get("vin") + ", flagTpye " + result.get("flagTpye") + ", steps " + server.eolSteps(result));
            return;
        }
        tap(host, R.id.goBack);
        tap(host, R.id.btnEmissionTest);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        print(host);
        tap(host, R.id.tvFinishCheck);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing)
                ? "the not-qualified dialog" : "no dialog: the emission check passed (values within their ranges)");
    }

    private void scan(ScanMainActivity host) throws Exception {
        scanVisits++;
        if (scanVisits == 1) {
            tap(host, R.id.btOBDScan);
            return;
        }
        if (scanVisits == 3) {
            tap(host, R.id.show_report_in_local);
            waitFor(() -> host.findViewById(R.id.report_qr_iv) != null && ((ImageView) host.findViewById(R.id.report_qr_iv)).getDrawable() != null);
            print(host);
            System.out.println("server: pay orders " + server.payOrders);
            host.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            print(host);
        } else if (scanVisits == 4) {
            System.out.println("vci: the link drops");
            vci.connect(8);
            shadowOf(Looper.getMainLooper()).idle();
            print("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            print(host);
            done = true;
            return;
        }
        type(host, R.id.carPlate, "京A12345");
        int written = vci.written().length;
        tap(host, R.id.btNextStep);
        if (scanVisits == 2) {
            print("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
            ShadowDialog.getLatestDialog().findViewById(R.id.notice_download).performClick();
            waitFor(() -> vci.gattCount() == 1);
            System.out.println("vci: 901234567890 accepts the connection");
            vci.connect(0);
        }
        waitFor(() -> new String(Arrays.copyOfRange(written(), written, written().length)).contains("0902"));
        System.out.println("vci: answers the VIN LFV2A21K8E3000001");
        vci.send("LFV2A21K8E3000001\r".getBytes());
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.brand_list_rv) != null);
        RecyclerView brands = ShadowDialog.getLatestDialog().findViewById(R.id.brand_list_rv);
        brands.measure(0, 0);
        brands.layout(0, 0, 1000, 1000);
        print("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        System.out.println("tap: 大众");
        brands.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        if (scanVisits == 2) {
            print("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
            ShadowDialog.getLatestDialog().findViewById(R.id.notice_download).performClick();
            waitFor(() -> {
                TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.notice_message);
                return message != null && message.getText().toString().equals(host.getString(R.string.str_scan_vin_have_update));
            });
            print("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
            ShadowDialog.getLatestDialog().findViewById(R.id.notice_download).performClick();
        }
    }

    private byte[] written() {
        try {
            return vci.written();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void tap(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("tap: " + screen.getResources().getResourceEntryName(id));
        screen.findViewById(id).performClick();
    }

    /** Taps the item of a list (a RecyclerView, or the one in a pull-to-load view) that shows the name. */
    private static void tapItem(Activity screen, int id, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View view = screen.findViewById(id);
        RecyclerView list = view instanceof PullLoadMoreRecyclerView ? ((PullLoadMoreRecyclerView) view).getRecyclerView() : (RecyclerView) view;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = list.getChildAt(i).findViewById(list.getId() == R.id.ds_special_setting_rl ? R.id.tvSettingName : R.id.tvDataSaveName);
            if (name.equals(item.getText().toString())) {
                System.out.println("tap: " + name);
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(screen);
    }

    private static void type(Activity screen, int id, String text) {
        System.out.println("type: " + screen.getResources().getResourceEntryName(id) + " = " + text);
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void save(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(Activity activity) {
        print(activity.getClass().getName(), activity.getWindow().getDecorView());
    }

    private static void print(String name, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("screen: " + name + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
