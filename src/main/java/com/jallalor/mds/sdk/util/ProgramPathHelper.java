/*
 * Static holder for the program root path; only a setter is exposed.
 */
package com.jallalor.mds.sdk.util;

/**
 * 当前车型的程序目录, 诊断前设置
 */
public class ProgramPathHelper {
    private static String rootPath;

    public static void setRootPath(String path) {
        rootPath = path;
    }
}
