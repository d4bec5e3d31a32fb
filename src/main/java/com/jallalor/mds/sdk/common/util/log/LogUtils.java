/*
 * Both methods are the same thin wrapper over Log.d with the caller's tag.
 */
package com.jallalor.mds.sdk.common.util.log;

import android.util.Log;

public class LogUtils {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
