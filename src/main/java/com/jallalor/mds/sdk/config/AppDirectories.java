/*
 * Holds the app's directory paths as static strings, all empty until init succeeds. init places
 * them under the app's external files directory. When external storage is not mounted or that
 * directory is unavailable, init returns false and every path stays "".
 */
package com.jallalor.mds.sdk.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppDirectories {
    /**
     * 菜单根目录 (车型组, 菜单文件) 与诊断程序根目录
     */
    public static String rootDir = "";
    public static String baseDir = "";
    /**
     * 数据流日志目录
     */
    public static String LOG_DIR = "";
    /**
     * 应用的数据目录 (其下 menu 为整车检测的默认菜单目录)
     */
    public static String DATA_DIR = "";
    /**
     * 传给车型页的标题参数名
     */
    public static final String titleKey = "title";
    /**
     * 传给车型选择的 VIN 参数名
     */
    public static final String vinKey = "vin";
    /**
     * 作为 OBD SDK 发布时为 "JBTOBDSDK"
     */
    public static String SDK_FLAVOR = "";

    /**
     * 外部存储可用时在应用目录下建立根目录
     */
    public static boolean init(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir can return null even when storage reports mounted, so this second
        // check is needed.
        if (dir == null) {
            return false;
        }
        // For a files directory /x/files this gives rootDir "/x/files/MDS/" and baseDir
        // "/x/files/MDS/Diagnosis/"; LOG_DIR and DATA_DIR get no trailing separator.
        rootDir = dir.getAbsolutePath() + File.separator + "MDS" + File.separator;
        baseDir = rootDir + "Diagnosis" + File.separator;
        LOG_DIR = rootDir + "Log";
        DATA_DIR = rootDir + "Data";
        return true;
    }
}
