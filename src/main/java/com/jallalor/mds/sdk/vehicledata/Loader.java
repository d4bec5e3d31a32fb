/*
 * Singleton that finds a vehicle record by the last segment of a program path.
 */
package com.jallalor.mds.sdk.vehicledata;

import com.jallalor.mds.sdk.db.VehicleDataManager;
import com.jallalor.mds.sdk.httpbean.VehicleData;

import java.io.File;

/**
 * 按程序路径 (如 DIAGNOSIS/Function/China/TOYOTA) 在车型数据库中找车型: 末段为其英文名
 */
public class Loader {
    private static final Loader instance = new Loader();

    public static Loader getInstance() {
        return instance;
    }

    public VehicleData getVehicleData(String path) {
        // getName takes the last segment, e.g. "DIAGNOSIS/Function/China/TOYOTA" gives "TOYOTA".
        String name = new File(path).getName();
        for (VehicleData data : VehicleDataManager.getInstance().queryAllVehicleData()) {
            // Matching ignores case and the first match wins. No match returns null, and each call
            // queries all records again.
            if (name.equalsIgnoreCase(data.getEn())) {
                return data;
            }
        }
        return null;
    }
}
