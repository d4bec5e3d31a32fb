/*
 * Root page of the diagnosis home: it inflates the home layout, puts a VinScanFragment into its
 * content area, and sets the host toolbar for a top-level page.
 */
package com.jallalor.mds.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallalor.mds.base.BaseScanFragment;
import com.jallalor.mds.hjgc100.R;

/**
 * 诊断主页的根页面: 检测入口 (VinScanFragment) 为其子页面
 */
public class HomeFragment extends BaseScanFragment {
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_scan_home, container, false);
        // commitAllowingStateLoss lets the child page be added even when the host's state has
        // already been saved, at the cost of the transaction possibly being lost.
        getChildFragmentManager().beginTransaction().replace(R.id.home_content, new VinScanFragment()).commitAllowingStateLoss();
        return view;
    }

    @Override
    protected void initHostViews() {
        setActionBarVisibility(View.VISIBLE);
        setMainTitleVisibility(View.VISIBLE);
        // The back button is hidden because this is the top-level page, while the logo, exit
        // button and scan tab are shown.
        setBackVisibility(View.GONE);
        setLogoVisibility(View.VISIBLE);
        setExitVisibility(View.VISIBLE);
        setScanMainTab(View.VISIBLE);
    }
}
