/*
 * Key-value store for scan data, built on an Android SharedPreferences file named mmkv and reached
 * through the single INSTANCE. Plain values are stored directly, and objects go through put and
 * get as Gson JSON. Every write uses commit, so it finishes on the calling thread before
 * returning. The remove helpers delete exact keys, while the scan result removers drop every key
 * that starts with the same prefix.
 */
package com.jallalor.mds.sdk.scanPhone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallalor.mds.sdk.config.storage.ContextHolder;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.QrCodeInfo;
import com.jallalor.mds.sdk.scan.bean.ReportInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scanPhone.bean.LoginInfo;
import com.jallalor.mds.sdk.scanPhone.bean.OrderInfo;
import com.jallalor.mds.sdk.scanPhone.bean.ScanPhoneVciInfo;

/**
 * 扫描的键值存储 (文件 mmkv): 设备序列号, VIN, 扫描结果与手机扫描产品的登录数据
 */
public class MMKVUtils {
    public static final MMKVUtils INSTANCE = new MMKVUtils();

    /**
     * Looked up from ContextHolder's context on each call, so that context must be set before any
     * method here runs.
     */
    private SharedPreferences kv() {
        return ContextHolder.getContext().getSharedPreferences("mmkv", Context.MODE_PRIVATE);
    }

    /**
     * Removes all the given keys in one editor with a single commit.
     */
    private void remove(String... keys) {
        SharedPreferences.Editor editor = kv().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * 去掉以 prefix 开头的键 (按扫描类型与值保存的扫描结果)
     */
    private void removePrefix(String prefix) {
        // Each matching key is removed with its own commit. Example: the prefix
        // reportObdScanResult removes both reportObdScanResult and reportObdScanResult2.
        for (String key : kv().getAll().keySet()) {
            if (key.startsWith(prefix)) {
                remove(key);
            }
        }
    }

    public String getDSDeviceSn() {
        // Gives an empty string, not null, when nothing is stored.
        return kv().getString("ds_device_sn", "");
    }

    public void saveDSDeviceSn(String sn) {
        kv().edit().putString("ds_device_sn", sn).commit();
    }

    public void saveVIN(String vin) {
        kv().edit().putString("vin", vin).commit();
    }

    public void saveIsAutoMatch(boolean autoMatch) {
        kv().edit().putBoolean("is_auto_match", autoMatch).commit();
    }

    public void removeNormalScanResult() {
        // Also removes the exact key that getNormalScanResult reads, since a key is a prefix of
        // itself.
        removePrefix("reportNormalScanResult");
    }

    public void removeObdScanResult() {
        removePrefix("reportObdScanResult");
    }

    public void removeScanPhoneClearCodeReport() {
        remove("sp_clear_code_report");
    }

    public void removeSpOrderNum() {
        remove("sp_order_num");
    }

    public void removeSpTestListFromType() {
        remove("sp_test_list_from_type");
    }

    public void clearSpLoginInfo() {
        remove("sp_login_info");
    }

    public void removeSpDefaultDevice() {
        remove("sp_default_device");
    }

    public void removeScanPhoneToken() {
        remove("scan_phone_token");
    }

    public void removeSpInitializeInfo() {
        remove("sp_initialize_info");
    }

    public void removeGetOrderMenuGroup() {
        remove("get_order_menu_group");
    }

    public void removeMainMenuGroup() {
        remove("main_menu_group");
    }

    public void removeMeMenuGroup() {
        remove("me_menu_group");
    }

    public void removeSpUserType() {
        remove("sp_user_type");
    }

    public void removeTeamToken() {
        remove("team_token");
    }

    public void removeTeamEmpId() {
        remove("team_emp_id");
    }

    /**
     * 以 JSON 保存; null 去掉该键
     */
    private void put(String key, Object value) {
        // Storing a null string removes the key in SharedPreferences, so put(key, null) deletes
        // the entry.
        kv().edit().putString(key, value == null ? null : GsonUtils.toJsonStr(value)).commit();
    }

    private <T> T get(String key, Class<T> type) {
        // A missing key gives null without any parsing.
        String json = kv().getString(key, null);
        return json == null ? null : GsonUtils.fromJson(json, type);
    }

    public LoginInfo getSpLoginInfo() {
        return get("sp_login_info", LoginInfo.class);
    }

    public ScanPhoneVciInfo getSpDefaultDevice() {
        return get("sp_default_device", ScanPhoneVciInfo.class);
    }

    public void saveSpDefaultDevice(ScanPhoneVciInfo device) {
        put("sp_default_device", device);
    }

    public String getSpOrderNum() {
        // Null when no order number is stored.
        return kv().getString("sp_order_num", null);
    }

    public void saveSpOrderNum(String orderNum) {
        kv().edit().putString("sp_order_num", orderNum).commit();
    }

    public String getSpServiceCode() {
        return kv().getString("sp_service_code", null);
    }

    public void saveSpServiceCode(String serviceCode) {
        kv().edit().putString("sp_service_code", serviceCode).commit();
    }

    public String getSpTestListFromType() {
        return kv().getString("sp_test_list_from_type", null);
    }

    public void saveSpTestListFromType(String type) {
        kv().edit().putString("sp_test_list_from_type", type).commit();
    }

    public void saveSpOrderInfo(OrderInfo orderInfo) {
        put("sp_order_info", orderInfo);
    }

    public ScanResult getNormalScanResult() {
        // Reads only the exact key; longer keys under the same prefix are removed by
        // removeNormalScanResult but never read here.
        return get("reportNormalScanResult", ScanResult.class);
    }

    public void saveNormalScanResult(ScanResult result) {
        put("reportNormalScanResult", result);
    }

    public ScanResult getObdScanResult() {
        return get("reportObdScanResult", ScanResult.class);
    }

    public void saveObdScanResult(ScanResult result) {
        put("reportObdScanResult", result);
    }

    public ReportInfo getScanPhoneClearCodeReport() {
        return get("sp_clear_code_report", ReportInfo.class);
    }

    public void saveAllScanReportQr(QrCodeInfo qrCode) {
        put("all_scan_report_qr", qrCode);
    }

    public void saveSpecialScanReportQr(QrCodeInfo qrCode) {
        put("special_scan_report_qr", qrCode);
    }

    public void saveObdScanReportQr(QrCodeInfo qrCode) {
        put("obd_scan_report_qr", qrCode);
    }

    public void saveSecondHandScanReportQr(QrCodeInfo qrCode) {
        put("second_hand_scan_report_qr", qrCode);
    }

    public void removeAllScanReportQr() {
        remove("all_scan_report_qr");
    }

    public void removeSpecialScanReportQr() {
        remove("special_scan_report_qr");
    }

    public void removeObdScanReportQr() {
        remove("obd_scan_report_qr");
    }

    public void removeSecondHandScanReportQr() {
        remove("second_hand_scan_report_qr");
    }

    /**
     * 新预约订单的语音提醒, 默认开
     */
    public boolean getReserveOrderVoiceState() {
        return kv().getBoolean("reserve_order_voice_state", true);
    }
}
