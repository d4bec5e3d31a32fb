/*
 * Lazily creates one AnalysePresenter on the application context. The method is synchronized, so
 * concurrent first calls still share the same instance.
 */
package com.jallalor.mds.sdk.analyse.presenter;

import com.jallalor.mds.C90Application;

/**
 * 诊断页面共用的引擎通道
 */
public class AnalysePresenterHolder {
    private static AnalysePresenter presenter;

    public static synchronized AnalysePresenter getPresenter() {
        if (presenter == null) {
            presenter = new AnalysePresenter(C90Application.getInstance());
        }
        return presenter;
    }
}
