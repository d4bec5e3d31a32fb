/*
 * Maintains two ds.db tables. active_path_version is updated from server file lists by
 * refreshActivePathVersion and read back by getActivePathVersionList; route_menu is read by
 * getAllRouteMenu and searched by checkLocalRouteDbValid. Each method opens ds.db through
 * DsMenuDbManager.open with its own table statement and closes it in finally.
 */
package com.jallalor.mds.sdk.vin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallalor.mds.sdk.vin.bean.ActivePathVersion;
import com.jallalor.mds.sdk.vin.bean.DiagnosePathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;

import java.util.ArrayList;
import java.util.List;

/**
 * ds.db 的路径库: 各功能生效的路径文件版本 (active_path_version) 与品牌路由 (route_menu)
 */
public class RouteDbManager {
    /**
     * The column order here matters, because the INSERT in refreshActivePathVersion supplies
     * values by position with no column list.
     */
    public static final String CREATE_VERSION_TABLE = "CREATE TABLE IF NOT EXISTS active_path_version (diagnose_menu TEXT,"
            + " diagnose_cn TEXT, diagnose_function TEXT, function_cn TEXT, name TEXT, version TEXT)";
    public static final String CREATE_ROUTE_TABLE = "CREATE TABLE IF NOT EXISTS route_menu (diagnose_menu TEXT,"
            + " diagnose_function TEXT, en_brand TEXT, img_name TEXT)";

    /**
     * 以服务器的版本替换该功能的路径文件版本
     */
    public static void refreshActivePathVersion(String diagnoseMenu, String diagnoseMenuCn, String diagnoseFunction,
                                                String diagnoseFunctionCn, List<DiagnosePathInfo> files) {
        SQLiteDatabase db = DsMenuDbManager.open(CREATE_VERSION_TABLE);
        try {
            for (DiagnosePathInfo file : files) {
                // Deleting before inserting keeps one row per menu, function and vehicle number.
                // For example, a stored version 1.0 for file N becomes the new getMaxver value
                // 1.2. Rows for names not in files stay untouched, and an empty list changes
                // nothing.
                db.execSQL("DELETE FROM active_path_version WHERE diagnose_menu = ? AND diagnose_function = ? AND name = ?",
                        new Object[]{diagnoseMenu, diagnoseFunction, file.getVehiclenum()});
                db.execSQL("INSERT INTO active_path_version VALUES (?, ?, ?, ?, ?, ?)", new Object[]{diagnoseMenu,
                        diagnoseMenuCn, diagnoseFunction, diagnoseFunctionCn, file.getVehiclenum(), file.getMaxver()});
            }
        } finally {
            db.close();
        }
    }

    public static List<ActivePathVersion> getActivePathVersionList(String diagnoseMenu, String diagnoseFunction) {
        List<ActivePathVersion> list = new ArrayList<>();
        SQLiteDatabase db = DsMenuDbManager.open(CREATE_VERSION_TABLE);
        // Selected in the order the ActivePathVersion constructor takes them: name, version,
        // function_cn, diagnose_cn.
        try (Cursor cursor = db.rawQuery("SELECT name, version, function_cn, diagnose_cn FROM active_path_version"
                + " WHERE diagnose_menu = ? AND diagnose_function = ?", new String[]{diagnoseMenu, diagnoseFunction})) {
            while (cursor.moveToNext()) {
                list.add(new ActivePathVersion(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * 路径库中有该品牌的路由时有效
     */
    public static boolean checkLocalRouteDbValid(String diagnoseMenu, String diagnoseFunction, String country, String brand) {
        // Matches on en_brand alone using case-sensitive equals; country is not compared. The
        // whole route list for the function is read from ds.db on every call.
        for (RouteMenuTable route : getAllRouteMenu(diagnoseMenu, diagnoseFunction)) {
            if (route.getEnBrand().equals(brand)) {
                return true;
            }
        }
        return false;
    }

    public static List<RouteMenuTable> getAllRouteMenu(String diagnoseMenu, String diagnoseFunction) {
        List<RouteMenuTable> list = new ArrayList<>();
        SQLiteDatabase db = DsMenuDbManager.open(CREATE_ROUTE_TABLE);
        try (Cursor cursor = db.rawQuery("SELECT en_brand, img_name FROM route_menu WHERE diagnose_menu = ? AND diagnose_function = ?",
                new String[]{diagnoseMenu, diagnoseFunction})) {
            while (cursor.moveToNext()) {
                // The two-argument constructor leaves cnBrand empty, since route_menu stores no
                // Chinese name.
                list.add(new RouteMenuTable(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            db.close();
        }
        return list;
    }
}
