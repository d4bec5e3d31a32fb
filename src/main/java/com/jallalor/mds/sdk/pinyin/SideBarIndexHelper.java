package com.jallalor.mds.sdk.pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 侧边索引的字母
 */
public class SideBarIndexHelper {
    /**
     * 出现过的首字母, 按字母顺序
     */
    public static String[] buildIndexArray(List<String> letters) {
        List<String> sorted = new ArrayList<>(letters);
        Collections.sort(sorted);
        return sorted.toArray(new String[0]);
    }
}
