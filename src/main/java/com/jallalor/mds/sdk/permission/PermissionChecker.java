/*
 * One static check of a single runtime permission for a context, done through ContextCompat rather
 * than calling the context directly.
 */
package com.jallalor.mds.sdk.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
    /**
     * 权限是否已授予
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
