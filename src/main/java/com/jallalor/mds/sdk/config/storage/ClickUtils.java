/*
 * Throttles clicks with one static timestamp on the uptime clock, which every caller and every
 * source shares. A click counts only if at least the interval has passed since the last accepted
 * click. The source argument is not used.
 */
package com.jallalor.mds.sdk.config.storage;

import android.os.SystemClock;

public class ClickUtils {
    /**
     * Shared by all callers, so a click on one button can make a click on another read as too
     * fast.
     */
    private static long lastClickTime;

    /**
     * 距上次点击超过 interval 毫秒返回 1, 否则 0
     */
    public static int checkClick(Object source, long interval) {
        long now = SystemClock.uptimeMillis();
        // A rejected click does not move the timestamp: with an interval of 400, clicks at 0, 300
        // and 500 ms are accepted, rejected and accepted.
        if (now - lastClickTime < interval) {
            return 0;
        }
        // Only accepted clicks update the timestamp.
        lastClickTime = now;
        return 1;
    }

    /**
     * 距上次点击不到 400 毫秒
     */
    public static boolean isFastClick() {
        return checkClick(null, 400) == 0;
    }

    public static boolean isFastClick(long interval) {
        return checkClick(null, interval) == 0;
    }

    public static int isFastClick(Object source, long interval) {
        return checkClick(source, interval);
    }

    /**
     * 即 isFastClick: 距上次点击不到 400 毫秒
     */
    public static boolean isFastDoubleClick() {
        return isFastClick();
    }
}
