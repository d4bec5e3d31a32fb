package com.jallalor.mds.scanphone.fragment;

import com.jallalor.mds.base.BaseScanFragment;

/**
 * 手机扫描产品的支付结果页; 本机型中订单不会支付完成 (支付为不付款的替身), 不会打开它
 */
public abstract class PayResultActivity extends BaseScanFragment {
}
