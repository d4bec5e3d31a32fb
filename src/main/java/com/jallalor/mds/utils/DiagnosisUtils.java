/*
 * Keeps a diagnosis path as a map from level number (0, 1, 2, …) to the caption for that level.
 * appendMapEntry builds the next path without changing the old one. showPath splits the path
 * across two views, and getLogSuffix joins it into a log file name part.
 */
package com.jallalor.mds.utils;

import android.content.Context;
import android.widget.TextView;

import com.jallalor.mds.view.EllipSizeTextView;

import java.util.HashMap;
import java.util.Map;

public class DiagnosisUtils {
    /**
     * 复制 map 并把 value 加为下一层级
     */
    public static Map<Integer, String> appendMapEntry(Map<Integer, String> map, String value) {
        // Copying leaves the caller's path unchanged, so earlier levels keep their own maps.
        Map<Integer, String> result = new HashMap<>(map);
        // The new key is the size, which assumes keys 0..n-1. For example, {0:A, 1:B} plus "C"
        // gives {0:A, 1:B, 2:C}.
        result.put(result.size(), value);
        return result;
    }

    public static Map<Integer, String> withEntry(Map<Integer, String> map, String value) {
        return appendMapEntry(map, value);
    }

    /**
     * 显示诊断路径: 前面各级在 pathView, 最后一级在 secondPathView
     */
    public static void showPath(Map<Integer, String> mapLeader, Context context, TextView pathView, TextView secondPathView) {
        StringBuilder path = new StringBuilder();
        // For {0:A, 1:B, 2:C}, the first view shows "A > B" and the last level "C" goes to the
        // second view.
        for (int i = 0; i < mapLeader.size() - 1; i++) {
            path.append(i == 0 ? "" : " > ").append(mapLeader.get(i));
        }
        pathView.setText(path);
        secondPathView.setText(mapLeader.get(mapLeader.size() - 1));
    }

    public static void addParserFilePath(Map<Integer, String> mapLeader, Context context, EllipSizeTextView pathView, TextView secondPathView) {
        showPath(mapLeader, context, pathView, secondPathView);
    }

    public static void initPath(Map<Integer, String> mapLeader, Context context, EllipSizeTextView pathView, TextView secondPathView) {
        showPath(mapLeader, context, pathView, secondPathView);
    }

    /**
     * 日志文件名中的诊断路径: 各级以 '_' 相连; suffix 不为空时再加在后面
     */
    public static String getLogSuffix(Map<Integer, String> mapLeader, Context context, String suffix) {
        // Values are joined in the map's iteration order. For example, {0:X, 1:Y} with suffix
        // ".txt" gives "_X_Y.txt"; an empty map with a null suffix gives "_".
        return "_" + String.join("_", mapLeader.values()) + (suffix == null ? "" : suffix);
    }
}
