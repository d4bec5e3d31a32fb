package com.jallalor.mds.sdk.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppDirectories {
    public static String rootDir = "";

    /**
     * 外部存储可用时在应用目录下建立根目录
     */
    public static boolean init(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            return false;
        }
        rootDir = dir.getAbsolutePath() + File.separator + "MDS" + File.separator;
        return true;
    }
}
