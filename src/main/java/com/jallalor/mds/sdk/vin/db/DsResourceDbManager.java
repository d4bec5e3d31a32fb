/*
 * Lists the downloaded diagnostic resources recorded in ds.db for one menu and function. Each call
 * opens the file through DsMenuDbManager.open and closes it again.
 */
package com.jallalor.mds.sdk.vin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallalor.mds.sdk.vin.bean.DsResourceVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * ds.db 的已下载诊断资源表 ds_resource_version
 */
public class DsResourceDbManager {
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ds_resource_version (diagnose_menu TEXT,"
            + " diagnose_function TEXT, name TEXT, version TEXT, function_cn TEXT, diagnose_cn TEXT)";

    public static List<DsResourceVersion> getDsResourceVersionList(String diagnoseMenu, String diagnoseFunction) {
        List<DsResourceVersion> list = new ArrayList<>();
        SQLiteDatabase db = DsMenuDbManager.open(CREATE_TABLE);
        // The column order name, version, function_cn, diagnose_cn must match the
        // DsResourceVersion constructor's argument order. Both filters are bound as parameters,
        // and when nothing matches the result is an empty list.
        try (Cursor cursor = db.rawQuery("SELECT name, version, function_cn, diagnose_cn FROM ds_resource_version"
                + " WHERE diagnose_menu = ? AND diagnose_function = ?", new String[]{diagnoseMenu, diagnoseFunction})) {
            while (cursor.moveToNext()) {
                list.add(new DsResourceVersion(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            db.close();
        }
        return list;
    }
}
