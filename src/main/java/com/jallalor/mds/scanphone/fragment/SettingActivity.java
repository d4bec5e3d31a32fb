package com.jallalor.mds.scanphone.fragment;

/**
 * 手机扫描产品的设置页 (设定默认 VCI); 本机型中只显示其名称
 */
public class SettingActivity extends ScanTestActivity {
    @Override
    protected String text() {
        return "设置";
    }
}
