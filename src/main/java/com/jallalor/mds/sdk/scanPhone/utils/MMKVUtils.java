package com.jallalor.mds.sdk.scanPhone.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallalor.mds.sdk.config.storage.ContextHolder;

/**
 * 扫描的键值存储 (文件 mmkv): 设备序列号, VIN, 扫描结果与手机扫描产品的登录数据
 */
public class MMKVUtils {
    public static final MMKVUtils INSTANCE = new MMKVUtils();

    private SharedPreferences kv() {
        return ContextHolder.getContext().getSharedPreferences("mmkv", Context.MODE_PRIVATE);
    }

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
        for (String key : kv().getAll().keySet()) {
            if (key.startsWith(prefix)) {
                remove(key);
            }
        }
    }

    public String getDSDeviceSn() {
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
}
