package com.jallalor.mds.scanphone;

import android.app.Activity;

/**
 * 手机扫描产品 (IMS_SCAN_PHONE) 的登录页, 本机型不用
 */
public abstract class ScanPhoneLoginActivity extends Activity {
}
