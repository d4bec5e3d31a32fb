/*
 * Singleton for device-specific features: hiding or showing the navigation bar, and recording
 * which app to monitor and at what interval.
 */
package com.jallalor.mds.sdk.scan.manager;

import android.app.Activity;
import android.view.View;

/**
 * 专机的特别功能: 隐藏导航栏; 应用监护 (记下被监护的应用与检查间隔, 由系统的监护进程读取)
 */
public class DsSpecialFunctionManager {
    private static final DsSpecialFunctionManager instance = new DsSpecialFunctionManager();
    private String monitoredPackage;
    private int monitorMinutes;

    public static DsSpecialFunctionManager getInstance() {
        return instance;
    }

    public void setNavigateBarVisible(Activity activity, boolean visible) {
        // This replaces the whole system UI flag set, so hiding navigation also clears any other
        // flags, and visible clears them all.
        activity.getWindow().getDecorView().setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void setAppMonitor(Activity activity, String packageName, boolean enabled, boolean navigateBarVisible, int minutes) {
        // When disabled, the package becomes null, while the minutes are stored either way.
        monitoredPackage = enabled ? packageName : null;
        monitorMinutes = minutes;
    }
}
