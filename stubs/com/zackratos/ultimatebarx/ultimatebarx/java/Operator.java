package com.zackratos.ultimatebarx.ultimatebarx.java;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for UltimateBarX's status bar settings: whether the content sits below the bar, light
 * (dark icons) or not, and the bar's colour resource; apply sets them on the activity's window.
 */
public class Operator {
    private final Fragment fragment;
    private boolean fitWindow;
    private boolean light;
    private int colorRes;

    Operator(Fragment fragment) {
        this.fragment = fragment;
    }

    public Operator fitWindow(boolean fitWindow) {
        this.fitWindow = fitWindow;
        return this;
    }

    public Operator light(boolean light) {
        this.light = light;
        return this;
    }

    public Operator colorRes(int colorRes) {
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
