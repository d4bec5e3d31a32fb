package com.jallalor.mds.activity;

import android.os.Bundle;

import com.jallalor.mds.base.BaseActivity;

/**
 * 扫描进度页, 由车型选择 (安车检测) 与 VIN 扫描打开
 */
public class ScanProgressActivity extends BaseActivity {
    @Override
    public void initData() {
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }
}
