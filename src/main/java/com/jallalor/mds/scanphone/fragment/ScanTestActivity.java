package com.jallalor.mds.scanphone.fragment;

import com.jallalor.mds.base.BaseScanFragment;

/**
 * 手机扫描产品 (IMS_SCAN_PHONE) 的页面, 本机型不用
 */
public abstract class ScanTestActivity extends BaseScanFragment {
}
