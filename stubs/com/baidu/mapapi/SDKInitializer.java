package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (native code, no registry serves it): keeps the app context and
 * the coordinate type that the app chose.
 */
public class SDKInitializer {
    private static Context context;
    private static CoordType coordType = CoordType.GCJ02;

    public static void initialize(Context appContext) {
        context = appContext;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    public static CoordType getCoordType() {
        return coordType;
    }
}
