/*
 * The same one-line page as ScanTestActivity, showing a fixed completion text in place of the
 * title argument.
 */
package com.jallalor.mds.scanphone.fragment;

/**
 * 手机扫描产品的服务完成页: 结束订单后显示
 */
public class ServiceFinishActivity extends ScanTestActivity {
    @Override
    protected String text() {
        return "本次服务已完成";
    }
}
