/*
 * Hides the middle digits of an 11-character phone string for display.
 */
package com.jallalor.mds.sdk.util;

public class PhoneMaskUtils {
    /**
     * 11 位手机号的中间四位显示为 *, 如 138****0001; 其它原样
     */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // Keeps characters 0-2 and 7-10 and replaces 3-6 with four asterisks.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
