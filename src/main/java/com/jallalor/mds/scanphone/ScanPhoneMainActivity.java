/*
 * Hosts a stack of fragments in sp_container, starting with the test list for the order named in
 * the launch intent. Back presses pop that stack. The public setters let the hosted pages hide the
 * bottom and navigation bars, show toasts and toggle the shared loading dialog.
 */
package com.jallalor.mds.scanphone;

import android.os.Bundle;
import android.view.View;

import com.jallalor.mds.base.ScanBaseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.scanphone.fragment.ScanPhoneTestListFragment;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.widget.LoadingDialog;

/**
 * 手机扫描产品的主页 (本机型中没有页面打开它, README): 页面的容器, 底部栏与导航栏; 打开时为
 * 检测清单 (extras orderNum, serverCode 为其参数)
 */
public class ScanPhoneMainActivity extends ScanBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_phone_main);
        // Either extra may be absent from the intent, in which case getStringExtra gives null and
        // the test list fragment receives a null value under that key.
        Bundle args = new Bundle();
        args.putString("orderNum", getIntent().getStringExtra("orderNum"));
        args.putString("serverCode", getIntent().getStringExtra("serverCode"));
        pushFragment(instantiateFragmentWithArgs(ScanPhoneTestListFragment.class, args));
    }

    /**
     * 返回上一页面, 在第一个页面时关闭
     */
    @Override
    public void onBackPressed() {
        // The activity finishes only when popFragment returns false, which is the case the class
        // comment gives for the first page.
        if (!popFragment()) {
            finish();
        }
    }

    @Override
    protected int getContainerId() {
        // sp_container is the view id this activity hands the base class through the
        // getContainerId override.
        return R.id.sp_container;
    }

    public void setBottomBarVisibility(int visibility) {
        findViewById(R.id.sp_bottom_bar).setVisibility(visibility);
    }

    public void setNavBarVisibility(int visibility) {
        findViewById(R.id.sp_nav_bar).setVisibility(visibility);
    }

    public void showTipText(String message) {
        ToastUtils.show(this, message);
    }

    public void setLoading(boolean loading) {
        if (loading) {
            LoadingDialog.show(this, getString(R.string.wait_hint), false, false, null);
        } else {
            // LoadingDialog.dismiss is static, so a false call hides whatever loading dialog is
            // showing, even one this activity did not open.
            LoadingDialog.dismiss();
        }
    }

    /**
     * 本页没有另外样式的顶部栏
     */
    public void setTopBarStyle(int style) {
    }
}
