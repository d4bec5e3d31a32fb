/*
 * Formats epoch milliseconds as date-time text in the device's time zone.
 */
package com.jallalor.mds.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * @return 毫秒时间, 如 2024-05-01 08:30:00
     */
    public static String format(long millis) {
        // A new SimpleDateFormat is made on each call, since that class is not thread-safe to
        // share.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Gives exactly the same text as format.
     */
    public static String formatTime(long millis) {
        return format(millis);
    }
}
