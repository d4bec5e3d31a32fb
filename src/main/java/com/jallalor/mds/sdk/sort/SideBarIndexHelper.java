/*
 * Builds the side index for vehicle menus. sortMenus gives each menu a sort letter and orders the
 * menus by English name. groupMenus then regroups them by letter with MenuSortComparator, so it
 * must run after sortMenus, whose letters it reads. The two array helpers turn letter lists into
 * index arrays.
 */
package com.jallalor.mds.sdk.sort;

import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * 车型的字母索引: 字母为英文名的首字母, 不是字母时为 "#"
 */
public class SideBarIndexHelper {
    /**
     * 给出各车型的索引字母, 并按英文名排序
     */
    public static void sortMenus(List<VehicleMenu> menus) {
        for (VehicleMenu menu : menus) {
            String name = menu.getCaptionStrTable().getStrEnglish().toUpperCase();
            // The upper-cased first character decides: "audi" gives A, while "3 Series" and an
            // empty name give #.
            boolean letter = !name.isEmpty() && name.charAt(0) >= 'A' && name.charAt(0) <= 'Z';
            menu.setSortLetter(letter ? name.substring(0, 1) : "#");
        }
        // Case-insensitive and stable, so "bmw" and "BMW" compare equal and keep their relative
        // order.
        menus.sort((first, second) -> first.getCaptionStrTable().getStrEnglish().compareToIgnoreCase(second.getCaptionStrTable().getStrEnglish()));
    }

    /**
     * 同一字母的车型排在一起, 各组内保持原有次序
     */
    public static void groupMenus(List<VehicleMenu> menus) {
        // Collections.sort is stable, so the English-name order from sortMenus survives within
        // each letter.
        Collections.sort(menus, new MenuSortComparator());
    }

    public static String[] toIndexArray(List<String> letters) {
        // Keeps the order and any duplicates of the input.
        return letters.toArray(new String[0]);
    }

    /**
     * 出现过的首字母, 各一次, 按字母顺序
     */
    public static String[] getIndexItems(List<String> letters) {
        // TreeSet drops duplicates and uses String order, where "#" comes before A: ["B", "#",
        // "A", "B"] gives ["#", "A", "B"].
        return new TreeSet<>(letters).toArray(new String[0]);
    }
}
