/*
 * Builds the upgrade-settings rows in display order: seven fixed rows with both flags false, then
 * the auto-upgrade row. Only that last row has its second flag true, and its third flag is the
 * saved auto-upgrade setting, read from sharedPrefs at call time.
 */
package com.jallalor.mds.sdk.vin.bean;

import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 升级设置页的各行; 自动升级的勾选来自保存的设置
 */
public class GetDsUpgradeItemInfo {
    public List<DsSpecialSettingInfo> getDsUpgradeManagerItemList(String productId, SharedPrefsStore sharedPrefs) {
        List<DsSpecialSettingInfo> list = new ArrayList<>();
        for (String name : new String[]{"升级诊断程序", "升级基础数据库", "升级VIN码库", "已下载的诊断资源", "已下载的诊断基础库",
                "更新广告资源", "VCI固件升级"}) {
            list.add(new DsSpecialSettingInfo(name, false, false));
        }
        list.add(new DsSpecialSettingInfo("自动升级(APK+诊断资源+路径库)", true, sharedPrefs.isAutoUpgrade()));
        return list;
    }
}
