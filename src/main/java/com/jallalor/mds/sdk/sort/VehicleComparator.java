/*
 * Compares vehicles by upper-cased initial, so case does not matter; a null initial becomes "~",
 * which sorts after the letters.
 */
package com.jallalor.mds.sdk.sort;

import com.jallalor.mds.sdk.httpbean.VehicleData;

import java.util.Comparator;

/**
 * 按首字母 (不分大小写) 排列车型, 没有首字母的在后
 */
public class VehicleComparator implements Comparator<VehicleData> {
    @Override
    public int compare(VehicleData first, VehicleData second) {
        // An empty initial is not null, so it stays empty and sorts before every letter.
        String a = first.getInitial() == null ? "~" : first.getInitial().toUpperCase();
        String b = second.getInitial() == null ? "~" : second.getInitial().toUpperCase();
        return a.compareTo(b);
    }
}
