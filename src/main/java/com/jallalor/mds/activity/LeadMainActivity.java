/*
 * Sets the guide layout and wires its enter button to gotoHomeActivity, which is inherited, since
 * this class does not define it; nothing else happens on this page.
 */
package com.jallalor.mds.activity;

import android.os.Bundle;
import android.view.View;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;

/**
 * 首次运行的引导页, 进入后到首页
 */
public class LeadMainActivity extends BaseActivity {
    @Override
    public void initData() {
        findViewById(R.id.lead_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHomeActivity();
            }
        });
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lead_main);
    }
}
