/*
 * Caches vehicle menus per vehicle number, held statically; clearing one number forces it to be
 * read again.
 */
package com.jallalor.mds.sdk.xml.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选车菜单的缓存: 车型号到读过的车型菜单; 车型程序更新后清除, 下次重新读取
 */
public class SelectVehicleMenuCach {
    private static final Map<String, List<VehicleMenu>> menus = new HashMap<>();

    public static void clearSelectVehicleMenuCach(String vehicleNum) {
        // Removing a number that is not cached does nothing.
        menus.remove(vehicleNum);
    }
}
