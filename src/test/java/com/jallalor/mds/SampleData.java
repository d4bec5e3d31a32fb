package com.jallalor.mds;

import android.database.sqlite.SQLiteDatabase;

import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.db.VehicleDataManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The sample program folders (src/test/resources/sample): the special group's menu under the menu
 * root, the EMISSION program under the program root, and the vehicle database rows.
 */
public class SampleData {
    /** Copies the menu and, when withProgram, the local EMISSION program; returns the program dir. */
    public static File install(boolean withProgram) throws Exception {
        AppDirectories.init(RuntimeEnvironment.getApplication());
        copy("sample/menu", AppDirectories.rootDir);
        if (withProgram) {
            copy("sample/program", AppDirectories.baseDir);
        }
        return new File(AppDirectories.baseDir + "HJG_C100/HJG_C100/China/EMISSION/");
    }

    /** Adds a vehicle to the vehicle database, as the vehicle data download leaves it. */
    public static void addVehicle(String vehicleNum, String brand, int isUpdate, String maxVersion) {
        new File(AppDirectories.rootDir).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(AppDirectories.rootDir, "vehicle.db"), null);
        db.execSQL(VehicleDataManager.CREATE_TABLE);
        db.execSQL("INSERT INTO vehicle_data VALUES (?, ?, ?, ?, 1, ?, ?, '环检')",
                new Object[]{vehicleNum, brand, brand, brand, isUpdate, maxVersion});
        db.close();
    }

    public static void copy(String resource, String target) throws Exception {
        Path from = Paths.get(SampleData.class.getClassLoader().getResource(resource).toURI());
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = Paths.get(target).resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
