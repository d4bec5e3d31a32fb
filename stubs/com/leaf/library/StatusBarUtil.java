package com.leaf.library;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for leaf's StatusBarUtil (no registry serves it): the status bar's colour, and light
 * (dark icons, 瘄绗忎肂) or dark (light icons, 聡藄泹墻濃坃陋饁) mode.
 */
public class StatusBarUtil {
    public static void setColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void 瘄绗忎肂(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void 聡藄泹墻濃坃陋饁(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
