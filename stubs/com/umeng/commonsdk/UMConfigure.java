package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng statistics SDK: Maven Central serves it, but its obfuscated classes fail
 * bytecode verification under Robolectric. Records the device type it was started with.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static int deviceType;

    public static void init(Context context, int type, String pushSecret) {
        deviceType = type;
    }
}
