package com.jallalor.mds.utils;

import java.util.HashMap;
import java.util.Map;

public class DiagnosisUtils {
    /**
     * 复制 map 并把 value 加为下一层级
     */
    public static Map<Integer, String> appendMapEntry(Map<Integer, String> map, String value) {
        Map<Integer, String> result = new HashMap<>(map);
        result.put(result.size(), value);
        return result;
    }
}
