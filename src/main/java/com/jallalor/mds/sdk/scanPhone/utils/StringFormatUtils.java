/*
 * Falls back to a default text: null and "" both give defaultValue, while " " is returned as it
 * is.
 */
package com.jallalor.mds.sdk.scanPhone.utils;

import android.text.TextUtils;

public class StringFormatUtils {
    /**
     * 为空时给出 defaultValue
     */
    public static String defaultValueFormat(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
