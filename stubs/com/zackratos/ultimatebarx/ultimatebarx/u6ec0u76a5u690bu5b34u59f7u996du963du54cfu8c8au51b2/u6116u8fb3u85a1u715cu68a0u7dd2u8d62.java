package com.zackratos.ultimatebarx.ultimatebarx.u6ec0u76a5u690bu5b34u59f7u996du963du54cfu8c8au51b2;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for UltimateBarX's status bar settings: whether the content sits below the bar, light
 * (dark icons) or not, and the bar's colour resource; apply sets them on the activity's window.
 */
public class u6116u8fb3u85a1u715cu68a0u7dd2u8d62 {
    private final Fragment fragment;
    private boolean fitWindow;
    private boolean light;
    private int colorRes;

    u6116u8fb3u85a1u715cu68a0u7dd2u8d62(Fragment fragment) {
        this.fragment = fragment;
    }

    public u6116u8fb3u85a1u715cu68a0u7dd2u8d62 賍螠稺抬郺譈见覿蚞迻鸵沘(boolean fitWindow) {
        this.fitWindow = fitWindow;
        return this;
    }

    public u6116u8fb3u85a1u715cu68a0u7dd2u8d62 啎豬镎躚(boolean light) {
        this.light = light;
        return this;
    }

    public u6116u8fb3u85a1u715cu68a0u7dd2u8d62 愖辳薡煜梠緒赢(int colorRes) {
        this.colorRes = colorRes;
        return this;
    }

    public void apply() {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.findViewById(android.R.id.content).setFitsSystemWindows(fitWindow);
    }
}
