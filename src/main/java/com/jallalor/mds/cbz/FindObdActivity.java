/*
 * Shows a static screen locating the OBD port, loading its layout and setting the fixed title
 * "OBD位置".
 */
package com.jallalor.mds.cbz;

import android.os.Bundle;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;

public class FindObdActivity
        extends BaseActivity {

    @Override
    public void initData() {
        mTitleView.setTitle("OBD位置", 0);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_find_obd);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
