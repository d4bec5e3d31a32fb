/*
 * Reads the diagnostic menu/function pairs from ds.db. It also provides open, the shared entry
 * point that DsResourceDbManager and RouteDbManager use too; every caller gets a freshly opened
 * database and must close it.
 */
package com.jallalor.mds.sdk.vin.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.scan.bean.DsHomeMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 诊断资源库 ds.db (菜单根目录下) 的功能菜单表 ds_menu: 诊断菜单与诊断功能
 */
public class DsMenuDbManager {
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ds_menu (diagnose_menu TEXT, diagnose_function TEXT)";

    public static List<DsHomeMenu> getFunctionList() {
        List<DsHomeMenu> list = new ArrayList<>();
        SQLiteDatabase db = open(CREATE_TABLE);
        // try-with-resources closes the cursor before the finally block closes the database. An
        // empty table yields an empty list.
        try (Cursor cursor = db.rawQuery("SELECT diagnose_menu, diagnose_function FROM ds_menu", null)) {
            while (cursor.moveToNext()) {
                list.add(new DsHomeMenu(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * 打开 ds.db 并建立要用的表
     */
    static SQLiteDatabase open(String createTable) {
        // mkdirs creates the root directory on first use so openOrCreateDatabase can create the
        // file. The CREATE TABLE IF NOT EXISTS that follows keeps the first query on a fresh file
        // from failing.
        new File(AppDirectories.rootDir).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(AppDirectories.rootDir, "ds.db"), null);
        db.execSQL(createTable);
        return db;
    }
}
