/*
 * Runs the scan host ScanMainActivity under Robolectric, with a signed-in user, tokens and a
 * default VCI set up in signedIn before each test. host registers the real binders of five SDK
 * services for bindService, then builds the activity and idles the looper, so C90Application can
 * hand those services out. top reads the fragment shown in scan_view_content_rl; status feeds
 * Bluetooth and network states through MagicMessenger; scanned sets the report price and triggers
 * a diagnose-log upload that ends on ScanResultFragment. programs and serve put sample program
 * folders and a VIN library on the server for the smart-scan flow. The tests cover the host's
 * dialogs and status icons, where the device serial comes from, the fragment stack, Bluetooth
 * loss, VIN entry, the entry buttons, token refresh, and free or paid reports.
 */
package com.jallalor.mds.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.SampleData;
import com.jallalor.mds.VciStandIn;
import com.jallalor.mds.base.BaseScanFragment;
import com.jallalor.mds.fragment.HomeFragment;
import com.jallalor.mds.fragment.ReportDetailFragment;
import com.jallalor.mds.fragment.ReportFragment;
import com.jallalor.mds.fragment.ScanResultFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.DiagnosisActivity;
import com.jallalor.mds.novel.VehicleRightActivity;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.common.storage.StorageHelper;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.config.ScanConfig;
import com.jallalor.mds.sdk.scan.service.CheckUploadService;
import com.jallalor.mds.sdk.scan.service.HeartbeatService;
import com.jallalor.mds.sdk.scan.service.ResourceUpdateService;
import com.jallalor.mds.sdk.scanPhone.utils.MMKVUtils;
import com.jallalor.mds.zcb.ZcbMainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import standin.VendorServer;

/**
 * The scan host (nothing in this product starts it: by Intent, its services' binders handed as
 * Android would), its fragment stack, the Bluetooth-lost reset, the VIN scan entry and the scan
 * result with its report pay.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanMainActivityTest extends AppTestSupport {
    /**
     * Begins with the prefix that the VW library maps to vehicle 1101; the VCI sends it back and
     * the server report logs it.
     */
    static final String VIN = "LFV2A21K8E3000001";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the latest host's controller so a test can pause and resume it.
     */
    private ActivityController<ScanMainActivity> controller;

    @Before
    public void signedIn() throws Exception {
        // The same user is stored twice, as JSON in prefs and as a LoginUser on the application.
        // The VCI list, whose one entry is marked default, and the saved device id name the same
        // serial that the host later reports.
        AppDirectories.init(app);
        server.addUser("tech01", "13800000001", "secret1");
        String user = "{\"username\":\"tech01\",\"phone\":\"13800000001\",\"guid\":\"guid-tech01\"}";
        prefs.setLoginUser(user);
        C90Application.getInstance().setLoginUser(GsonUtils.fromJson(user, LoginUser.class));
        prefs.setAccessToken("access-1");
        prefs.setRefreshToken("refresh-tech01");
        prefs.setUserVci("[{\"vcisn\":\"901234567890\",\"isdefault\":1}]");
        prefs.saveDeviceId("901234567890");
        // selectedBrandInfoType is static, so it is reset here instead of keeping a value set by
        // another test.
        ZcbMainFragment.selectedBrandInfoType = 0;
    }

    /** Starts the host by Intent, its services bound as Android would. */
    ScanMainActivity host() {
        // The bindings are registered before the activity is built so that its bind requests find
        // them.
        bindServices();
        controller = Robolectric.buildActivity(ScanMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The scan host's services, whose binders Android hands to it when it binds them. */
    public static void bindServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : List.of(DataTransferService.class, FeedbackService.class,
                CheckUploadService.class, HeartbeatService.class, ResourceUpdateService.class)) {
            // For each service, the intent naming its component is mapped to the binder returned
            // by onBind(null) on an instance set up with Robolectric.
            ComponentName name = new ComponentName(app, type);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name,
                    Robolectric.setupService(type).onBind(null));
        }
    }

    /**
     * On the server: the OBDII and VW programs, VW's VIN code library (version 2); the vehicle VW
     * (1101), authorized for the VCI 901234567890.
     */
    public static void programs(VendorServer server, SharedPrefsStore prefs) throws Exception {
        // Two program folders are served; VW's library at version 2 maps the VIN prefix to vehicle
        // 1101, which is added locally and granted to the VCI through the function powers.
        serve(server, "DIAGNOSIS/OBDII/China/OBDII");
        serve(server, "DIAGNOSIS/Function/China/VW");
        server.addProgram("VinDb/VW", Map.of("VW.db", "LFV2A2=1101"));
        server.vinDbs.put("VW", Map.of("brand", "VW", "brandName", "大众", "version", "2", "path", "VinDb/VW"));
        SampleData.addVehicle("1101", "VW", 1, "V1.00");
        prefs.setVciFunctionPowers("{\"901234567890\":[\"1101\"]}");
    }

    /** Serves the sample program folder as a package under /download/program/{path}. */
    private static void serve(VendorServer server, String path) throws Exception {
        // Every entry of the resources folder is read as UTF-8 text keyed by its file name, so the
        // folder must hold files only: Files.readAllBytes throws on a subfolder.
        Path dir = Paths.get(ScanMainActivityTest.class.getClassLoader().getResource("sample/scan/" + path).toURI());
        Map<String, String> files = new HashMap<>();
        try (Stream<Path> all = Files.list(dir)) {
            for (Path file : all.collect(Collectors.toList())) {
                files.put(file.getFileName().toString(), new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            }
        }
        server.addProgram(path, files);
    }

    private static Fragment top(ScanMainActivity host) {
        return host.getSupportFragmentManager().findFragmentById(R.id.scan_view_content_rl);
    }

    private static void tap(ScanMainActivity host, int id) {
        // One second of clock first lets delayed work from the previous step run; idle afterwards
        // runs what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a view of the latest dialog, "" when it has none. */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog or it has no view with that id, so waitFor can
        // compare the text without a null check.
        TextView view = dialog == null ? null : dialog.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private static void tapDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void status(String type, String key, int value) {
        // Posts a "connect_status" bundle carrying a type and one int, then idles so the host's
        // handler runs before the test checks the icons.
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt(key, value);
        cn.leo.messenger.MagicMessenger.post("connect_status", bundle);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answer of a scan's upload, as the server makes it for a report of that price. */
    private ScanMainActivity scanned(int price) throws Exception {
        // The price is in hundredths: 990 is shown as 9.90, and 0 gives a free report.
        server.reportPrice = price;
        ScanMainActivity host = host();
        // The upload goes through the feedback service's log manager with the serial, the VIN and
        // vehicle 1101; the server's answer makes the host show ScanResultFragment.
        C90Application.getInstance().getFeedbackService().getDiagnoseLogManager().upload("901234567890", VIN, "1101");
        waitFor(() -> top(host) instanceof ScanResultFragment);
        return host;
    }

    @Test
    public void hostShowsHomePublishesServicesAndFollowsStatus() {
        ScanMainActivity host = host();
        assertTrue(top(host) instanceof HomeFragment);
        assertNotNull(host.findViewById(R.id.btNextStep));
        assertTrue(C90Application.getInstance().getDataTransferService() instanceof DataTransferService);
        assertNotNull(C90Application.getInstance().getFeedbackService().getDiagnoseLogManager());
        assertEquals("901234567890", StorageHelper.deviceSerialNumber);
        ImageView bluetooth = host.findViewById(R.id.bluetooth_status_iv);
        ImageView network = host.findViewById(R.id.network_status_iv);
        // Both status icons start disabled, before any status arrives.
        assertFalse(bluetooth.isEnabled() || network.isEnabled());

        tap(host, R.id.scan_exit_iv);
        Dialog exit = ShadowDialog.getLatestDialog();
        // Opening the contact dialog closes the exit dialog, and the contact message includes the
        // signed-in user's phone.
        tap(host, R.id.btn_contact_layout);
        Dialog contact = ShadowDialog.getLatestDialog();
        assertFalse(exit.isShowing());
        assertTrue(((TextView) contact.findViewById(R.id.dialog_message)).getText().toString().contains("13800000001"));
        // Bluetooth status 1 enables the icon and closes the open dialog; 3 also keeps it enabled,
        // while 2 disables it.
        status("bluetooth", "bluetooth_status", 1);
        assertTrue(bluetooth.isEnabled());
        assertFalse(contact.isShowing());
        status("bluetooth", "bluetooth_status", 3);
        assertTrue(bluetooth.isEnabled());
        status("bluetooth", "bluetooth_status", 2);
        assertFalse(bluetooth.isEnabled());
        status("internet", "net_status", 1);
        assertTrue(network.isEnabled());
        // An internet bundle without net_status turns the network icon off.
        status("internet", "other", 1);
        assertFalse(network.isEnabled());

        tap(host, R.id.scan_exit_iv);
        // The exit dialog's positive button finishes the host.
        tapDialog(R.id.dialog_positive);
        assertTrue(host.isFinishing());
    }

    @Test
    public void serialComesFromTheKvStoreThenTheFallbackFileThenTheDefault() throws Exception {
        // With an empty KV store and no file, the serial is the saved device id.
        host();
        assertEquals("901234567890", StorageHelper.deviceSerialNumber);
        Files.createDirectories(Paths.get(AppDirectories.rootDir));
        // A device_sn.txt file under rootDir is preferred on the next start, and its first line is
        // copied into the KV store.
        Files.write(Paths.get(AppDirectories.rootDir, "device_sn.txt"), "FALLBACK1\n".getBytes());
        host();
        assertEquals("FALLBACK1", StorageHelper.deviceSerialNumber);
        assertEquals("FALLBACK1", MMKVUtils.INSTANCE.getDSDeviceSn());
        // A value in the KV store wins over the file and is copied to prefs as the scan serial.
        MMKVUtils.INSTANCE.saveDSDeviceSn("KV1");
        host();
        assertEquals("KV1", StorageHelper.deviceSerialNumber);
        assertEquals("KV1", prefs.getScanDeviceSn());
    }

    /** Pushes hide the page below; back pops one, hands a result down, and never pops the root. */
    public static class Page extends BaseScanFragment {
        /**
         * requestCode and result keep the last values handed to onActivityResultData.
         */
        int requestCode;
        Bundle result;

        @Override
        protected View initView(android.view.LayoutInflater inflater, android.view.ViewGroup container) {
            return new View(getContext());
        }

        @Override
        protected void initHostViews() {
        }

        void answer(Bundle data) {
            // Stores the data with result code 1; back hands it to the page this one was pushed
            // from.
            setCallbackData(1, data);
        }

        @Override
        public void onActivityResultData(int requestCode, int resultCode, Bundle data) {
            this.requestCode = requestCode;
            result = data;
        }
    }

    @Test
    public void stackPushesHidesPopsWithResultsAndKeepsTheRoot() {
        ScanMainActivity host = host();
        Fragment home = top(host);
        Page first = new Page();
        // Pushing the first page hides the home fragment.
        host.pushFragment(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isHidden());
        Page second = new Page();
        // Pushed with request code 7, so that code comes back with the answer.
        first.pushFragmentAt(second, 7);
        shadowOf(Looper.getMainLooper()).idle();
        Bundle data = new Bundle();
        data.putString("vin", VIN);
        second.answer(data);
        // Back pops the second page and gives the first page request code 7 with the answer's
        // bundle, and the first page shows again.
        host.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, first.requestCode);
        assertEquals(VIN, first.result.getString("vin"));
        assertTrue(first.isVisible());
        // After this push and its pop, the first page's requestCode is still 7.
        first.pushFragment(new Page(), true);
        shadowOf(Looper.getMainLooper()).idle();
        host.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, first.requestCode);
        // Two more backs pop the first page and then reach the root, which stays: home is shown
        // and the host does not finish.
        host.onBackPressed();
        host.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isVisible());
        assertFalse(host.isFinishing());
    }

    @Test
    public void bluetoothLostOnTheResultCountsDownAndReturnsHome() throws Exception {
        ScanMainActivity host = scanned(0);
        // The upload answer is kept under the VIN until the host resets.
        assertTrue(ScanConfig.mRspDiagnoseUploadMap.containsKey(VIN));
        BluetoothConnectManager.getInstance().onDisconnected();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog countdown = ShadowDialog.getLatestDialog();
        // Losing Bluetooth on the result page shows a countdown that starts at five seconds.
        assertEquals(host.getString(R.string.bluetooth_disconnected_will_return_home) + "\n5s",
                ((TextView) countdown.findViewById(R.id.dialog_message)).getText().toString());
        // After five seconds the dialog closes, home is shown again and the kept answers are
        // cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(countdown.isShowing());
        assertTrue(top(host) instanceof HomeFragment);
        assertTrue(ScanConfig.mRspDiagnoseUploadMap.isEmpty());
    }

    @Test
    public void smartScanReadsTheVinPicksTheBrandAndOpensTheScan() throws Exception {
        programs(server, prefs);
        VciStandIn.phone(true, true);
        VciStandIn vci = VciStandIn.ble("901234567890");
        ScanMainActivity host = host();
        ((EditText) host.findViewById(R.id.carPlate)).setText("京A12345");
        tap(host, R.id.btNextStep);
        assertEquals("OBDII", dialogText(R.id.notice_title));
        tapDialog(R.id.notice_download);
        // One GATT connection is opened; the test answers it and waits for the 0902 command before
        // sending the VIN back.
        waitFor(() -> vci.gattCount() == 1);
        vci.connect(0);
        waitFor(() -> new String(bytes(vci)).contains("0902\r"));
        vci.send((VIN + "\r").getBytes());
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.brand_list_rv) != null);
        RecyclerView brands = ShadowDialog.getLatestDialog().findViewById(R.id.brand_list_rv);
        brands.measure(0, 0);
        brands.layout(0, 0, 1000, 1000);
        // The brand list dialog's second row reads "奥迪"; the first row is picked and its download
        // confirmed.
        assertEquals("奥迪", ((TextView) brands.getChildAt(1).findViewById(R.id.brand_name_tv)).getText().toString());
        brands.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapDialog(R.id.notice_download);
        // The VIN library is then offered as an update under the title "大众"; confirming it starts
        // ScanProgressActivity.
        waitFor(() -> dialogText(R.id.notice_message).equals(host.getString(R.string.str_scan_vin_have_update)));
        assertEquals("大众", dialogText(R.id.notice_title));
        tapDialog(R.id.notice_download);
        Intent scan = waitForStart(host, ScanProgressActivity.class.getName());
        // The scan starts as type 3 with the read VIN and vehicle 1101, after saving the plate and
        // library version 2 to prefs.
        assertEquals(3, scan.getIntExtra("scan_type", 0));
        assertEquals(VIN, scan.getStringExtra("read_vin"));
        assertEquals("1101", scan.getStringExtra("vehicle_num"));
        assertEquals("京A12345", prefs.getPlateNum());
        assertEquals("2", prefs.getVinDbVersion());

        // The price is set before the progress screen runs, so the upload it triggers is answered
        // with that price; the progress screen then finishes and the host shows the result, with
        // the VIN in report R1's log.
        server.reportPrice = 990;
        ScanProgressActivity progress = Robolectric.buildActivity(ScanProgressActivity.class, scan).setup().get();
        waitFor(() -> top(host) instanceof ScanResultFragment);
        assertTrue(progress.isFinishing());
        assertTrue(server.reports.get("R1").get("log").toString().contains(VIN));
    }

    private static byte[] bytes(VciStandIn vci) {
        try {
            // Wraps the checked exception so written() can be called inside waitFor lambdas.
            return vci.written();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void typedVinGetsOnePlainRetryThenTheNoVinDialogOpensDiagnosis() throws Exception {
        SampleData.copy("sample/scan", AppDirectories.baseDir);
        VciStandIn.phone(true, true);
        VciStandIn vci = VciStandIn.ble("901234567890");
        ScanMainActivity host = host();
        ((EditText) host.findViewById(R.id.etVinNumber)).setText("jtd00000000000001");
        tap(host, R.id.btNextStep);
        waitFor(() -> vci.gattCount() == 1);
        vci.connect(0);
        String noVin = host.getString(R.string.str_intelligent_no_vin);
        waitFor(() -> dialogText(R.id.dialog_message).equals(noVin));
        // JTD is a route, but no vehicle is known for TOYOTA: the no-VIN dialog, without a retry
        assertFalse(new String(bytes(vci)).contains("0902"));
        // The negative button closes the no-VIN dialog without opening anything.
        tapDialog(R.id.dialog_negative);

        ((EditText) host.findViewById(R.id.etVinNumber)).setText("WDB00000000000001");
        // Counting the shown dialogs lets the wait tell a new no-VIN dialog from the closed one,
        // which has the same text.
        int shown = ShadowDialog.getShownDialogs().size();
        tap(host, R.id.btNextStep);
        waitFor(() -> new String(bytes(vci)).contains("0902\r"));
        // For this VIN the host asks the vehicle once; a "NO DATA" answer leads to the no-VIN
        // dialog.
        vci.send("NO DATA\r".getBytes());
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
        assertEquals(noVin, dialogText(R.id.dialog_message));
        tapDialog(R.id.dialog_positive);
        Intent diagnosis = waitForStart(host, DiagnosisActivity.class.getName());
        // Its positive button opens diagnosis on the Function programs under baseDir, with the VIN
        // key set to "0".
        assertEquals(AppDirectories.baseDir + "DIAGNOSIS/Function/", diagnosis.getStringExtra("DiagnosisProgramPath"));
        assertEquals("0", diagnosis.getStringExtra(AppDirectories.vinKey));
    }

    @Test
    public void entryButtonsCheckLoginAndVciThenOpenObdBatteryAndBarcode() throws Exception {
        SampleData.copy("sample/scan", AppDirectories.baseDir);
        // Vehicle 2005 of ANCHE is what the OBD button resolves its menu path from.
        SampleData.addVehicle("2005", "ANCHE", 1, "V1.00");
        ScanMainActivity host = host();
        tap(host, R.id.btOBDScan);
        Intent obd = waitForStart(host, VehicleRightActivity.class.getName());
        assertEquals(AppDirectories.rootDir + "ANCHE/ANCHE/China/ANCHE/", obd.getStringExtra("LoadMenuXmlPath"));
        tap(host, R.id.btBatteryPackScan);
        assertEquals(AppDirectories.rootDir + "NewEnergy/BATTERYPACK/",
                waitForStart(host, DiagnosisActivity.class.getName()).getStringExtra("LoadMenuXmlPath"));
        tap(host, R.id.ll_example);
        assertEquals("检测报告示例", nextStarted(host).getStringExtra("TITLE"));
        // Permissions are granted first so the barcode button starts the scanner for a result.
        shadowOf(app).grantPermissions(PERMISSIONS);
        tap(host, R.id.th_scan_iv);
        ShadowActivity.IntentForResult barcode = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ScanSnBarCodeActivity.class.getName(), barcode.intent.getComponent().getClassName());
        // A result with code 207 carrying the VIN fills the VIN field.
        shadowOf(host).receiveResult(barcode.intent, 207, new Intent().putExtra("result", VIN));
        assertEquals(VIN, ((EditText) host.findViewById(R.id.etVinNumber)).getText().toString());

        // With no VCI, the OBD button's dialog leads to adding a device; once signed out as well,
        // it leads to login.
        prefs.setUserVci("");
        tap(host, R.id.btOBDScan);
        tapDialog(R.id.dialog_positive);
        assertEquals(com.jallalor.mds.novel.AddDeviceActivity.class.getName(), nextStarted(host).getComponent().getClassName());
        C90Application.getInstance().setLoginUser(null);
        tap(host, R.id.btOBDScan);
        tapDialog(R.id.dialog_positive);
        assertEquals(LoginActivity.class.getName(), nextStarted(host).getComponent().getClassName());
    }

    @Test
    public void resumeRefreshesTheTokenAndAFailedRefreshSignsOut() throws Exception {
        ScanMainActivity host = host();
        // Resuming the host refreshes the token, so the stored access token changes from
        // "access-1".
        waitFor(() -> !"access-1".equals(prefs.getAccessToken()));
        assertTrue(prefs.getAccessToken().startsWith("access-"));
        // An expired refresh token makes the refresh on resume fail, which signs the user out and
        // clears the stored token and user to "".
        prefs.setRefreshToken("expired");
        controller.pause().resume();
        waitFor(() -> C90Application.getInstance().getLoginUser() == null);
        assertEquals("", prefs.getAccessToken());
        assertEquals("", prefs.getLoginUser());
    }

    @Test
    public void freeResultOpensTheLocalReport() throws Exception {
        ScanMainActivity host = scanned(0);
        // A free result shows the local-view button and a QR code for the server number.
        assertEquals("本机查看报告", ((TextView) host.findViewById(R.id.show_report_in_local_bt_text)).getText().toString());
        assertNotNull(((ImageView) host.findViewById(R.id.server_num_qr_code_iv)).getDrawable());
        // The button opens the report detail for report R1.
        tap(host, R.id.show_report_in_local);
        assertTrue(top(host) instanceof ReportDetailFragment);
        assertTrue(((TextView) host.findViewById(R.id.report_text_tv)).getText().toString().contains("R1"));
    }

    @Test
    public void paidResultShowsThePayQrUntilPaidThenTheReport() throws Exception {
        ScanMainActivity host = scanned(990);
        // A paid result adds the price, 990 as "9.90", to the button text.
        assertEquals(host.getString(R.string.pay_and_show_in_local) + "9.90",
                ((TextView) host.findViewById(R.id.show_report_in_local_bt_text)).getText().toString());
        tap(host, R.id.show_report_in_local);
        // The tap creates pay order O1 on the server and shows its pay QR in ReportFragment.
        waitFor(() -> server.payOrders.containsKey("O1") && ((ImageView) host.findViewById(R.id.report_qr_iv)).getDrawable() != null);
        assertTrue(top(host) instanceof ReportFragment);
        assertEquals(host.getString(R.string.report_scan_to_pay, "9.90"), ((TextView) host.findViewById(R.id.report_text_tv)).getText().toString());

        // the billing stand-in never pays: the test pays the order, then the report is shown again
        server.payOrders.get("O1").put("paid", true);
        // Message 301 carrying the kept upload answer is fed to onEvent so the host checks again
        // before the next tap.
        Message answer = new Message();
        answer.what = 301;
        answer.obj = ScanConfig.mRspDiagnoseUploadMap.get(VIN);
        host.onEvent(answer);
        tap(host, R.id.show_report_in_local);
        // Now paid, the second tap shows report R1's link, and no second pay order was created.
        waitFor(() -> ((TextView) host.findViewById(R.id.report_text_tv)).getText().toString().contains("/report/R1"));
        assertEquals(1, server.payOrders.size());
    }
}
