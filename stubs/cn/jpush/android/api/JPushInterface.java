package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK (the registry's io.github.jpush:jiguang-sdk is the server-side
 * SDK, without this package): the app receives no pushes here, so ending the process has nothing
 * to tell it.
 */
public class JPushInterface {
    public static void onKillProcess(Context context) {
    }
}
