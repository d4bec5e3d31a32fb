/*
 * Declares, without bodies, the tip text, loading state and top bar style hooks that any concrete
 * login screen built on ScanBaseActivity must supply.
 */
package com.jallalor.mds.scanphone;

import com.jallalor.mds.base.ScanBaseActivity;

/**
 * 手机扫描产品 (IMS_SCAN_PHONE) 的登录页, 本机型不用
 */
public abstract class ScanPhoneLoginActivity extends ScanBaseActivity {
    public abstract void showTipText(String message);

    public abstract void setLoading(boolean loading);

    public abstract void setTopBarStyle(int style);
}
