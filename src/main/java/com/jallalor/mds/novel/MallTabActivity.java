/*
 * Hosts a single cart fragment and lets it handle the back key first.
 */
package com.jallalor.mds.novel;

import android.os.Bundle;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.fragment.ShoppingCartFragment;
import com.jallalor.mds.hjgc100.R;

/**
 * 商城标签页: 显示 ShoppingCartFragment
 */
public class MallTabActivity extends BaseActivity {
    private ShoppingCartFragment mallFragment;

    @Override
    public void initData() {
        mTitleView.setTitle(getString(R.string.str_mall), 0);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mall_tab);
        mallFragment = new ShoppingCartFragment();
        // commitNow attaches the fragment synchronously, so mallFragment is in place before any
        // back press arrives.
        getSupportFragmentManager().beginTransaction().replace(R.id.mall_container, mallFragment).commitNow();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the fragment reports it did not consume the back press.
        if (!mallFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
