/*
 * Compares dotted version strings, and looks up a vehicle's version, preferring a matching row of
 * the vehicle database over the menu's own value.
 */
package com.jallalor.mds.sdk.config.storage;

import com.jallalor.mds.sdk.db.VehicleDataManager;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

public class VersionChecker {
    /**
     * 远端版本是否比本地新; 版本如 "V1.02", 逐段按数字比较, 本地为空时远端非空即为新
     */
    public static boolean isNewerVersion(String localVersion, String remoteVersion) {
        // All characters except digits and dots are stripped, so "V1.02" gives the parts 1 and 02;
        // 02 parses as 2, which makes "V1.02" equal to "V1.2". A null argument throws
        // NullPointerException.
        String[] local = localVersion.replaceAll("[^0-9.]", "").split("\\.");
        String[] remote = remoteVersion.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(local.length, remote.length); i++) {
            // A missing or empty part counts as -1, so the longer version wins a tie: "1.2"
            // against "1.2.0" compares -1 with 0 and returns true.
            long l = i < local.length && !local[i].isEmpty() ? Long.parseLong(local[i]) : -1;
            long r = i < remote.length && !remote[i].isEmpty() ? Long.parseLong(remote[i]) : -1;
            if (l != r) {
                return r > l;
            }
        }
        return false;
    }

    /**
     * 车型的最新版本: 车型数据库中的最高版本, 数据库中没有时为菜单中的版本
     */
    public static String getMenuVersion(VehicleMenu menu) {
        // Each call reads every row of the database, and the maxver of the first row whose
        // vehiclenum matches is returned.
        for (VehicleData data : VehicleDataManager.getInstance().queryAllVehicleData()) {
            if (data.getVehiclenum().equals(menu.getVehicleNum())) {
                return data.getMaxver();
            }
        }
        return menu.getVersion();
    }
}
