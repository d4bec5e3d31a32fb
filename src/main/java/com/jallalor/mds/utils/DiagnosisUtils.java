package com.jallalor.mds.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.view.EllipSizeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DiagnosisUtils {
    /**
     * 复制 map 并把 value 加为下一层级
     */
    public static Map<Integer, String> appendMapEntry(Map<Integer, String> map, String value) {
        Map<Integer, String> result = new HashMap<>(map);
        result.put(result.size(), value);
        return result;
    }

    public static Map<Integer, String> withEntry(Map<Integer, String> map, String value) {
        return appendMapEntry(map, value);
    }

    /**
     * 显示诊断路径: 前两级 (功能, "车型==版本") 在 pathView, 其后各级在第二行, 没有时隐藏第二行
     */
    public static void addParserFilePath(Map<Integer, String> map, Context context, EllipSizeTextView pathView, TextView secondPathView) {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        for (String level : new TreeMap<>(map).values()) {
            (first.size() < 2 ? first : second).add(level.replace("==", " "));
        }
        pathView.setText(TextUtils.join(" > ", first));
        secondPathView.setText(TextUtils.join(" > ", second));
        secondPathView.setVisibility(second.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
