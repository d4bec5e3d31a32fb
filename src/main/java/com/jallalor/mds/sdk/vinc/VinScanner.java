/*
 * Reads a vehicle's VIN through the diagnosis engine, or takes a typed VIN, and matches its first
 * three characters against the brand route table. startScan reads the VIN on a background thread
 * and hands the answer to the main thread. Both entry points end in match, which runs on the main
 * thread, reloads the route table and then calls exactly one listener result. On a match the scan
 * session is reset with the result before the listener gets it.
 */
package com.jallalor.mds.sdk.vinc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.model.ByteArray;
import com.jallalor.mds.sdk.protocol.ByteUtils;
import com.jallalor.mds.sdk.protocol.ProtocolJNI;
import com.jallalor.mds.sdk.tools.ScanSession;
import com.jallalor.mds.sdk.util.MenuConfig;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.MatchVin.CountryBrandInfo;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * VIN 扫描: 诊断引擎经 VCI 读出车辆的 VIN (或用输入的 VIN), 再按 OBDII 程序的品牌路由表
 * RouteMenu.txt 匹配品牌. 路由表每行 "WMI|WMI,国家/品牌,中文品牌,图标", 读入 VinUtils 的路由.
 * 结果在主线程交给监听者.
 */
public class VinScanner {
    /**
     * Relative to AppDirectories.baseDir; it is the directory passed to the engine's ReadVin call
     * and the directory holding RouteMenu.txt.
     */
    public static final String OBD_DIR = "DIAGNOSIS/OBDII/China/OBDII/";
    private final VinScanListener listener;
    private final DiagnoseLogManager logManager;
    /**
     * Bound to the main looper, so every listener callback and every match runs on the UI thread,
     * including those that start from the scan thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Comma-split rows of RouteMenu.txt: [0] WMIs joined by '|', [1] "country/brand", [2] Chinese
     * brand, [3] icon. Rebuilt on each match.
     */
    private final List<String[]> routes = new ArrayList<>();

    public VinScanner(Activity activity, SharedPrefsStore sharedFileUtils, VinScanListener listener,
                      DiagnoseLogManager logManager, String projectName) {
        this.listener = listener;
        this.logManager = logManager;
    }

    /**
     * 由引擎读 VIN
     */
    public void startScan() {
        new Thread(() -> {
            ByteArray out = new ByteArray();
            // Blocking engine call, which is why it runs on its own thread. The packed OBD
            // directory goes in, and the engine's answer bytes are written into out.
            ProtocolJNI.callInterface("ReadVin", ByteUtils.pack(AppDirectories.baseDir + OBD_DIR), out);
            byte[] answer = out.getByteArray();
            handler.post(() -> {
                // Byte 0 is a status. With 0, the remaining bytes are the VIN in ASCII. With 1,
                // the vehicle answered without a VIN. Any other value means no vehicle or VCI
                // answered.
                if (answer[0] == 0) {
                    match(new String(answer, 1, answer.length - 1, StandardCharsets.US_ASCII));
                } else if (answer[0] == 1) {
                    listener.onVinCodeNotFound();
                } else {
                    listener.onNoVehicleFound();
                }
            });
        }, "vin-scan").start();
    }

    /**
     * 用输入的 VIN 匹配, 不读车辆
     */
    public void startScanByVin(String vin) {
        // Posted rather than called directly, so the listener is always called from the main
        // thread, as it is after a real scan.
        handler.post(() -> match(vin));
    }

    private void match(String vin) {
        logManager.log("VIN " + vin);
        loadRoutes();
        List<CountryBrandInfo> brands = new ArrayList<>();
        for (String[] route : routes) {
            // The key is the VIN's first three characters, so vin needs at least three. For
            // example, "ABC1234…" matches a row whose first column is "ABC|XYZ". A row is added
            // once for each match.
            if (Arrays.asList(route[0].split("\\|")).contains(vin.substring(0, 3))) {
                String[] countryBrand = route[1].split("/");
                // Column [1] must contain a '/'; the part before it is the country and the part
                // after it is the brand.
                brands.add(new CountryBrandInfo(countryBrand[0], countryBrand[1], route[2]));
            }
        }
        // No row matched the VIN's first three characters, so the VIN was read but no brand fits.
        if (brands.isEmpty()) {
            listener.onObdProductNotFound();
            return;
        }
        MatchPathInfo info = new MatchPathInfo(vin, brands);
        ScanSession.reset(info);
        listener.onVinMatched(info);
    }

    /**
     * Reads the table fresh each time. Both lists are cleared first, so stale rows are not kept.
     * Every row also fills the route list shared through VinUtils.
     */
    private void loadRoutes() {
        routes.clear();
        VinUtils.getRouteMenus().clear();
        for (String line : MenuConfig.readLines(new File(AppDirectories.baseDir + OBD_DIR, "RouteMenu.txt"))) {
            // A row needs at least four comma fields, because [1], [2] and [3] are indexed in this
            // loop and in match.
            String[] route = line.split(",");
            routes.add(route);
            VinUtils.getRouteMenus().add(new RouteMenuTable(route[1], route[3], route[2]));
        }
    }
}
