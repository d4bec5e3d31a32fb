package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics agent (its classes fail bytecode verification under
 * Robolectric, see UMConfigure): this app sends no statistics, so closing the session does nothing.
 */
public class MobclickAgent {
    public static void onKillProcess(Context context) {
    }

    public static void onProfileSignOff() {
    }
}
