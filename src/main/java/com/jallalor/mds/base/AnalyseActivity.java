package com.jallalor.mds.base;

/**
 * 诊断页面的基类
 */
public abstract class AnalyseActivity extends BaseActivity {
}
