/*
 * Static location helpers, each asking a system service through the given Context and storing
 * nothing between calls. They check whether device location is on, read how app ops treats this
 * app for an operation, and send the user to this app's settings page.
 */
package com.jallalor.mds.sdk.location;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

/**
 * 定位服务与本应用的定位权限
 */
public class PermissionUtils {
    /**
     * 定位服务 (GPS 或网络定位) 是否打开
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; false comes back only when GPS and network location are both
        // off.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * @param check 1 记录一次使用 (noteOp), 2 只查询 (checkOp)
     * @return AppOpsManager.MODE_*, 1 (MODE_IGNORED) 为本应用的定位被关掉
     */
    public static int checkOpMode(Context context, int check, String op) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Any check value other than 1 falls through to checkOpNoThrow, so 2 and every other value
        // only query without recording a use.
        if (check == 1) {
            // Both calls use this app's own uid and package, and the NoThrow forms return a mode
            // instead of throwing when the operation is denied.
            return ops.noteOpNoThrow(op, Process.myUid(), context.getPackageName());
        }
        return ops.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
    }

    /**
     * 打开本应用的设置页, 由用户允许定位
     */
    public static void enableLocation(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets this start from a non-activity context, such as the application context.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
