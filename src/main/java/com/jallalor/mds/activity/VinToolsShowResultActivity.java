/*
 * An abstract base that only requires subclasses to implement registerFragment, and adds nothing
 * else to FragmentActivity.
 */
package com.jallalor.mds.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * VIN 工具的结果页, 本机型不用
 */
public abstract class VinToolsShowResultActivity extends FragmentActivity {
    public abstract void registerFragment(Fragment fragment);
}
