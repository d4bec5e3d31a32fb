/*
 * Loads a text file of name=value lines into a shared static map.
 */
package com.jallalor.mds.sdk.tools;

import com.jallalor.mds.sdk.util.MenuConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 品牌程序的扫描信息 Scan_Info.txt: 每行 "名称=值"
 */
public class ScanInfoReader {
    public static final Map<String, String> info = new HashMap<>();

    public static void load(File file) {
        // Entries from any earlier load are dropped first.
        info.clear();
        for (String line : MenuConfig.readLines(file)) {
            // Limit 2 keeps later '=' signs in the value, e.g. "A=b=c" gives "b=c". A line without
            // '=' maps to "", and a repeated name overwrites the earlier entry.
            String[] pair = line.split("=", 2);
            info.put(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
        }
    }
}
