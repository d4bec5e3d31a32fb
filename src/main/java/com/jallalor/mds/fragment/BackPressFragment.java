/*
 * Implemented by pages that handle the back key themselves through onBackPressed.
 */
package com.jallalor.mds.fragment;

/**
 * 自己处理返回键的页面
 */
public interface BackPressFragment {
    boolean onBackPressed();
}
