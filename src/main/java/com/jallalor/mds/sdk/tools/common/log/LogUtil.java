/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.jallalor.mds.sdk.tools.common.log;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "MDS";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
