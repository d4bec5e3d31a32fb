package com.jallalor.mds.fragment;

import com.jallalor.mds.base.BaseScanFragment;

/**
 * 其它产品 (IMS_SCAN) 的首页, 本机型不用
 */
public abstract class AutoMatchFragment extends BaseScanFragment {
}
