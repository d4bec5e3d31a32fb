package com.zackratos.ultimatebarx.ultimatebarx.java;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for UltimateBarX (no registry serves it): the status bar of a fragment's activity.
 */
public class UltimateBarX {
    public static Operator statusBar(Fragment fragment) {
        return new Operator(fragment);
    }
}
