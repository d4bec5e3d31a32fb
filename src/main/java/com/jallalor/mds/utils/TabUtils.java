/*
 * Turns off the horizontal scroll bar of a ViewPagerIndicator tab strip.
 */
package com.jallalor.mds.utils;

import com.viewpagerindicator.TabPageIndicator;

public class TabUtils {
    /**
     * 车型分类标签: 不显示滚动条
     */
    public static void styleIndicator(TabPageIndicator indicator) {
        indicator.setHorizontalScrollBarEnabled(false);
    }
}
