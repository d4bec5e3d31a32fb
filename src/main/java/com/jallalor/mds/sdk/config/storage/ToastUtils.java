/*
 * Toast helpers whose overloads all end in Toast.makeText(...).show(). They differ only in whether
 * they take text or a string resource id, and in whether a duration is passed; Toast.LENGTH_SHORT
 * is used when no duration is given.
 */
package com.jallalor.mds.sdk.config.storage;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Toast.makeText needs a thread with a Looper, normally the main thread, so callers on worker
     * threads must post to it first.
     */
    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        show(context, message, duration);
    }

    public static void showToastWithDuration(Context context, String message, int duration) {
        show(context, message, duration);
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }

    /**
     * The id is turned into text with context.getString before anything is shown, so an unknown id
     * throws Resources.NotFoundException and no toast appears.
     */
    public static void showToast(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void showResource(Context context, int resId, int duration) {
        showToast(context, resId, duration);
    }

    public static void showMessage(Context context, String message) {
        show(context, message);
    }
}
