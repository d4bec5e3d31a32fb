/*
 * Adds other names for the VersionChecker comparison, plus a plain inequality test.
 */
package com.jallalor.mds.sdk.config.storage;

import android.text.TextUtils;

/**
 * VersionChecker 的版本比较, 以调用者所用的名字
 */
public class VersionUtils extends VersionChecker {
    public static boolean isNewer(String localVersion, String remoteVersion) {
        return isNewerVersion(localVersion, remoteVersion);
    }

    /**
     * Any textual difference counts, so "V1.2" and "V1.02" are changed even though isNewer gives
     * false; two nulls count as equal.
     */
    public static boolean isVersionChanged(String localVersion, String remoteVersion) {
        return !TextUtils.equals(localVersion, remoteVersion);
    }
}
