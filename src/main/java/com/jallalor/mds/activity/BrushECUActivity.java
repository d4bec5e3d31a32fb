package com.jallalor.mds.activity;

import android.os.Bundle;

import com.jallalor.mds.base.BaseActivity;

/**
 * ECU 刷写, 由功能菜单的 ECU 刷写项带着可刷写的 ECU 列表打开; 本机型不提供刷写
 */
public class BrushECUActivity extends BaseActivity {
    @Override
    public void initData() {
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }
}
