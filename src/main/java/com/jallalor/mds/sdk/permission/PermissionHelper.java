/*
 * Requests the permissions named by a PermissionCallback for one activity and reports a single
 * success or failure back to it. requestPermissions either succeeds at once or opens the system
 * dialog; the activity must then pass its results to onRequestPermissionsResult, which checks the
 * request code before reading them.
 */
package com.jallalor.mds.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    private final Activity mActivity;
    private final PermissionCallback mCallback;

    public PermissionHelper(Activity activity, PermissionCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * 已全部授予时直接成功, 否则只申请还未授予的权限
     */
    public void requestPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : mCallback.getPermissions()) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            mCallback.requestPermissionsSuccess();
        } else {
            ActivityCompat.requestPermissions(mActivity, denied.toArray(new String[0]), mCallback.getPermissionsRequestCode());
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Results for other request codes are ignored, so the activity can forward every result
        // here.
        if (requestCode != mCallback.getPermissionsRequestCode()) {
            return;
        }
        // One denial is enough to fail; an empty results array counts as success.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                mCallback.requestPermissionsFail();
                return;
            }
        }
        mCallback.requestPermissionsSuccess();
    }
}
