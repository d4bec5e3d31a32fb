/*
 * Gives the inherited getIndexItems a second name, buildIndexArray, which turns the side-bar
 * letters into an array.
 */
package com.jallalor.mds.sdk.pinyin;

import java.util.List;

/**
 * 侧边索引的字母: 即 sdk.sort.SideBarIndexHelper 的 getIndexItems
 */
public class SideBarIndexHelper extends com.jallalor.mds.sdk.sort.SideBarIndexHelper {
    public static String[] buildIndexArray(List<String> letters) {
        return getIndexItems(letters);
    }
}
