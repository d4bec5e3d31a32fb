/*
 * Used by SideBarIndexHelper.groupMenus. It compares the sort letters as strings first, then the
 * isEmpty flag.
 */
package com.jallalor.mds.sdk.sort;

import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.Comparator;

/**
 * 按索引字母排序, "#" 在字母之后; 同一字母中补位的空项在后
 */
public class MenuSortComparator implements Comparator<VehicleMenu> {
    @Override
    public int compare(VehicleMenu first, VehicleMenu second) {
        int byLetter = key(first).compareTo(key(second));
        // Boolean.compare puts false before true, so within a letter the non-empty menus come
        // first.
        return byLetter != 0 ? byLetter : Boolean.compare(first.isEmpty(), second.isEmpty());
    }

    /**
     * "~" 排在大写字母之后
     */
    private static String key(VehicleMenu menu) {
        // '~' comes after every ASCII letter, upper or lower case, so the "#" group sorts last.
        return "#".equals(menu.getSortLetter()) ? "~" : menu.getSortLetter();
    }
}
