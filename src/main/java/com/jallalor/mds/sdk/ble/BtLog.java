/*
 * Sends Bluetooth log lines to Android's debug log under the caller's tag.
 */
package com.jallalor.mds.sdk.ble;

import android.util.Log;

public class BtLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
