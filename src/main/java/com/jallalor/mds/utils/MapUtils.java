/*
 * Stores a title under the map's current size as key, so keys 0 to n-1 make the new key n.
 */
package com.jallalor.mds.utils;

import java.util.Map;

public class MapUtils {
    /**
     * 把标题加在菜单层级的末尾 (键为层级序号)
     */
    public static Map<Integer, String> addToMap(Map<Integer, String> map, String title) {
        map.put(map.size(), title);
        return map;
    }
}
