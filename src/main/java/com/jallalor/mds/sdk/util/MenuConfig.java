/*
 * Reads text files as trimmed, non-empty lines. Also holds a static map of menu titles keyed by
 * level.
 */
package com.jallalor.mds.sdk.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuConfig {
    /**
     * 当前菜单层级的标题
     */
    public static Map<Integer, String> menuMap = new HashMap<>();

    /**
     * 车型配置文件(如 Car_Type_Num.txt)的非空行, 每行 "车型号,名称,版本"; 读不出时为空
     */
    public static List<Object> readMenuConfig(File file) {
        // Copies the String lines into a List<Object>, e.g. " 1,Name,1.0 " becomes "1,Name,1.0".
        return new ArrayList<>(readLines(file));
    }

    public static List<String> readLines(File file) {
        List<String> lines = new ArrayList<>();
        try {
            // The whole file is read as UTF-8 before the loop runs. A missing, unreadable or badly
            // encoded file prints the error and returns an empty list.
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                // Blank and whitespace-only lines are dropped, and kept lines are stored trimmed.
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }
}
