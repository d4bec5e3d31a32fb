/*
 * Supplies the permissions and request code, and receives the grant outcome.
 */
package com.jallalor.mds.sdk.permission;

public interface PermissionCallback {
    String[] getPermissions();

    int getPermissionsRequestCode();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
