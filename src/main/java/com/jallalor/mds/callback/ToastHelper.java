package com.jallalor.mds.callback;

/**
 * 能显示提示的页面
 */
public interface ToastHelper {
}
