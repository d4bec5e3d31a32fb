/*
 * Reports free bytes on the storage that holds the app's root directory, and formats byte counts
 * in 1024-based units.
 */
package com.jallalor.mds.sdk.util;

import android.os.StatFs;

import com.jallalor.mds.sdk.config.AppDirectories;

import java.io.File;
import java.util.Locale;

/**
 * 存储空间: 菜单根目录所在存储的可用字节数, 大小的显示
 */
public class StorageUtils {
    public static long getAvailableSize() {
        // The directory is created first because StatFs rejects a path that does not exist.
        new File(AppDirectories.rootDir).mkdirs();
        return new StatFs(AppDirectories.rootDir).getAvailableBytes();
    }

    /**
     * 如 512B, 1.50KB, 2.00MB
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 until below 1024 or at GB, e.g. 1572864 gives 1536 KB, then 1.50MB.
        // Larger sizes stay in GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps '.' as the decimal separator on every device.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
