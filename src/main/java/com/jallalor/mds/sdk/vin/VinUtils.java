/*
 * Holds the route menu list produced by VIN recognition.
 */
package com.jallalor.mds.sdk.vin;

import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;

import java.util.ArrayList;
import java.util.List;

public class VinUtils {
    private static List<RouteMenuTable> routeMenus = new ArrayList<>();

    /**
     * VIN 识别得到的品牌路由, 未识别时为空
     */
    public static List<RouteMenuTable> getRouteMenus() {
        // Returns the live list rather than a copy, so callers see and make changes directly.
        return routeMenus;
    }
}
