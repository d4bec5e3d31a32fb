package com.jallalor.mds.cbz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.AppTestSupport;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.SampleData;
import com.jallalor.mds.VciStandIn;
import com.jallalor.mds.activity.IWebViewActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.VehicleRightActivity;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.httpbean.DownloadVehicle;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.util.ActivateInfoStore;
import com.jallalor.mds.sdk.util.ScanManager;
import com.jallalor.mds.sdk.vin.bean.MatchVin;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ClearDtcActivityTest extends AppTestSupport {
    private static final String EV = "HJG_C100/HJG_C100/China/EV";

    /** Signed in: the connect screen pairs the classic VCI and opens the EV vehicle's screen. */
    private VehicleRightActivity connectTheEvVehicle() throws Exception {
        SampleData.install(true);
        SampleData.copy("sample/program", AppDirectories.rootDir);
        prefs.setLoginUser("{\"username\":\"tech01\",\"phone\":\"13800000001\"}");
        VciStandIn.phone(true, true);
        prefs.saveDeviceId("123456789012");
        VciStandIn vci = VciStandIn.classic("123456789012");
        Bundle extras = new Bundle();
        extras.putString("DefaultSN", "123456789012");
        extras.putParcelable("DownloadVehicle", new DownloadVehicle("新能源", EV, "V1.00"));
        extras.putParcelable("CountryBrandInfo", new MatchVin.CountryBrandInfo("China", "EV"));
        CbzBleConnectActivity connect = Robolectric.buildActivity(CbzBleConnectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CbzBleConnectActivity.class).putExtras(extras)).setup().get();
        connect.findViewById(R.id.rt_begin_scan).performClick();
        vci.found();
        vci.bonded();
        waitFor(() -> BluetoothConnectManager.getInstance().isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent vehicle = waitForStart(connect, VehicleRightActivity.class.getName());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FeedbackService.class),
                Robolectric.setupService(FeedbackService.class).onBind(null));
        return Robolectric.buildActivity(VehicleRightActivity.class, vehicle).setup().get();
    }

    private static ClearDtcActivity tapClear(VehicleRightActivity vehicle) {
        vehicle.findViewById(R.id.btnClearDtc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent clear = nextStarted(vehicle);
        return Robolectric.buildActivity(ClearDtcActivity.class, clear).setup().get();
    }

    private static String text(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void theVehicleScreenClearsTheFaultCodesOfItsSystemsAndTheResultIsUploaded() throws Exception {
        VehicleRightActivity vehicle = connectTheEvVehicle();
        assertEquals("China > 新能源", ((TextView) vehicle.findViewById(R.id.tvVehicleTitle)).getText().toString());
        ClearDtcActivity clear = tapClear(vehicle);
        assertTrue(ActivateInfoStore.scanResult == ScanManager.currentResult);
        Intent result = waitForStart(clear, ClearDtcResultActivity.class.getName());
        assertTrue(clear.isFinishing());
        assertEquals("故障码清除结束", ShadowToast.getTextOfLatestToast());
        assertEquals(4, result.getIntExtra("dtc_count", 0));
        Map<String, Object> json = GsonUtils.toMap(result.getStringExtra("clear_dtc_json"));
        assertEquals(1.0, json.get("faultNum"));
        assertEquals("123456789012", json.get("vciSN"));
        assertEquals("P1A10\n", new String(Files.readAllBytes(new File(AppDirectories.rootDir + EV + "/BMS/Dtc.txt").toPath())).replaceAll(",.*", ""));

        ClearDtcResultActivity done = Robolectric.buildActivity(ClearDtcResultActivity.class, result).setup().get();
        waitFor(() -> !LoadingDialog.isShowing());
        RecyclerView rows = done.findViewById(R.id.rv_clear_dtc);
        assertEquals("1个故障码未能清除成功", text(rows, 0, R.id.tv_head_title));
        assertEquals("共清除3个故障码", text(rows, 0, R.id.tv_head_content));
        assertEquals("清除失败（1）", text(rows, 1, R.id.tv_system_name));
        assertEquals("电池管理系统", text(rows, 2, R.id.tv_system_name));
        assertEquals("清除失败", text(rows, 2, R.id.tv_clear_status));
        assertEquals("整车控制器", text(rows, 4, R.id.tv_system_name));
        assertEquals("清除成功", text(rows, 4, R.id.tv_clear_status));
        assertEquals(1, server.clearReports.size());
        assertEquals(3.0, ((Map<?, ?>) server.clearReports.get(0).get("clearCodeInfo")).get("clearedCount"));
        done.findViewById(R.id.rtv_report).performClick();
        Intent page = nextStarted(done);
        assertEquals(IWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/report/clear/1", page.getStringExtra("URL"));
        assertEquals("检测报告", page.getStringExtra("TITLE"));
    }

    @Test
    public void aSystemThatRefusesShowsTheErrorDialogAndWithoutCodesTheScreenCloses() throws Exception {
        VehicleRightActivity vehicle = connectTheEvVehicle();
        File vcu = new File(AppDirectories.rootDir + EV + "/VCU/Dtc.txt");
        Files.write(vcu.toPath(), Arrays.asList("U0111,与电池管理系统通讯丢失,clear", "fail"));
        ClearDtcActivity clear = tapClear(vehicle);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("系统激活失败，无法清除故障码", dialogText());
        assertEquals("整车控制器", ShadowDialog.getLatestDialog().getWindow().getAttributes().getTitle().toString());
        assertNull(nextStarted(clear));
        clear.onBackPressed();
        assertTrue(clear.isFinishing());

        Files.delete(vcu.toPath());
        Files.delete(new File(AppDirectories.rootDir + EV + "/BMS/Dtc.txt").toPath());
        clear = tapClear(vehicle);
        assertTrue(clear.isFinishing());
        assertEquals("没有带故障码的系统", ShadowToast.getTextOfLatestToast());
    }

    private static ScanResult oneSystem(String... codes) {
        List<Dtc> dtcs = new ArrayList<>();
        for (String code : codes) {
            dtcs.add(new Dtc(code, ""));
        }
        return new ScanResult(new ArrayList<>(Arrays.asList(new ActivateInfo("发动机", "ECM", "China/EV/ECM", dtcs))));
    }

    @Test
    public void withoutTheVciNothingClearsAndTheRulesOfProgressAndResultHold() throws Exception {
        C90Application.getInstance().setFeedbackService(Robolectric.setupService(FeedbackService.class));
        ActivateInfoStore.scanResult = oneSystem("P0100", "P0200");
        ClearDtcActivity clear = Robolectric.buildActivity(ClearDtcActivity.class,
                new Intent().putExtra("BaseDiagnosisProgramPath", "/none/")).setup().get();
        RecyclerView rows = clear.findViewById(R.id.rv_clear_dtc);
        assertFalse(clear.isFinishing());
        assertEquals("等待清除", text(rows, 1, R.id.tv_clear_status));
        clear.onBackPressed();
        assertTrue(clear.isFinishing());

        clear.scanProgress("发动机", null, 0, 1);
        assertEquals("等待清除", text(rows, 1, R.id.tv_clear_status));
        clear.scanFinish(oneSystem("P0200"));
        assertEquals(ClearDtcResultActivity.class.getName(), nextStarted(clear).getComponent().getClassName());
        clear.scanProgress("\u6b63\u5728\u6fc0\u6d3b :发动机", null, 0, 1);
        assertEquals("正在清除", text(rows, 1, R.id.tv_clear_status));

        Map<String, Object> json = GsonUtils.toMap(clear.buildResultJson(oneSystem("P0200")));
        Map<?, ?> info = (Map<?, ?>) json.get("clearCodeInfo");
        assertEquals(1.0, info.get("clearedCount"));
        assertEquals(1.0, info.get("notClearCount"));
        assertEquals("P0100", ((Map<?, ?>) ((List<?>) ((Map<?, ?>) ((List<?>) info.get("clearedSysList")).get(0)).get("clearCodeList")).get(0)).get("code"));
        assertEquals(1.0, json.get("faultNum"));
        assertFalse(json.containsKey("vciSN"));
    }

    private ClearDtcResultActivity result(int dtcCount, ScanResult left) {
        ScanManager.currentResult = left;
        return Robolectric.buildActivity(ClearDtcResultActivity.class,
                new Intent().putExtra("dtc_count", dtcCount).putExtra("clear_dtc_json", "{\"type\":\"5\"}")).setup().get();
    }

    @Test
    public void theResultCountsNeverBelowZeroAndTheReportUploadsAgainAfterNoNetworkOrFailure() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        ClearDtcResultActivity done = result(2, oneSystem());
        RecyclerView rows = done.findViewById(R.id.rv_clear_dtc);
        assertEquals("故障码清除完成", text(rows, 0, R.id.tv_head_title));
        assertEquals("共清除2个故障码", text(rows, 0, R.id.tv_head_content));
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        TextView button = done.findViewById(R.id.rtv_report);
        assertEquals("重新上传", button.getText().toString());
        shadowOf(network).setActiveNetworkInfo(online);
        button.performClick();
        waitFor(() -> !LoadingDialog.isShowing());
        assertEquals(1, server.clearReports.size());

        server.stop();
        done = result(1, oneSystem("P0100", "P0200"));
        rows = done.findViewById(R.id.rv_clear_dtc);
        assertEquals("2个故障码未能清除成功", text(rows, 0, R.id.tv_head_title));
        assertEquals("共清除0个故障码", text(rows, 0, R.id.tv_head_content));
        waitFor(() -> !LoadingDialog.isShowing());
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals("重新上传", ((TextView) done.findViewById(R.id.rtv_report)).getText().toString());
        done.findViewById(R.id.rtv_report).performClick();
        waitFor(() -> !LoadingDialog.isShowing());
        assertNull(nextStarted(done));
    }
}
