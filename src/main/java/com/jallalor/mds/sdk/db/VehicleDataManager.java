/*
 * Reads vehicle rows from vehicle.db under rootDir through a singleton made on first use. Each
 * query opens the file, runs one statement and closes it, so no connection is kept between calls.
 * queryVehicleData filters on function_name, and queryAllVehicleData returns every row.
 */
package com.jallalor.mds.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.httpbean.VehicleData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 车型数据库 vehicle.db (菜单根目录下), 表 vehicle_data; 功能名为车型所属的诊断功能
 */
public class VehicleDataManager {
    /**
     * Column order matters: query reads the first seven columns by index, so function_name must
     * stay last.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS vehicle_data (vehiclenum TEXT, cn TEXT, en TEXT,"
            + " vehicle_brand TEXT, smartormanual INTEGER, is_update INTEGER, maxver TEXT, function_name TEXT)";
    private static VehicleDataManager instance;

    public static synchronized VehicleDataManager getInstance() {
        if (instance == null) {
            instance = new VehicleDataManager();
        }
        return instance;
    }

    public List<VehicleData> queryVehicleData(String functionName) {
        return query("SELECT * FROM vehicle_data WHERE function_name = ?", new String[]{functionName});
    }

    public List<VehicleData> queryAllVehicleData() {
        return query("SELECT * FROM vehicle_data", null);
    }

    private List<VehicleData> query(String sql, String[] args) {
        List<VehicleData> list = new ArrayList<>();
        File file = new File(AppDirectories.rootDir, "vehicle.db");
        // A missing file gives an empty list, and no file is created.
        if (!file.exists()) {
            return list;
        }
        // Opened read-write because the table may have to be created.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        try {
            // Makes sure the table exists, so a database without it returns an empty list instead
            // of an error.
            db.execSQL(CREATE_TABLE);
            try (Cursor cursor = db.rawQuery(sql, args)) {
                while (cursor.moveToNext()) {
                    list.add(new VehicleData(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getString(6)));
                }
            }
        } finally {
            // Closed in finally, so the file is released even if the query throws.
            db.close();
        }
        return list;
    }
}
