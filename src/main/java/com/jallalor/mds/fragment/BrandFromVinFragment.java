/*
 * Shows details of a newer VIN library as a single text view: its version, its file size formatted
 * by StorageUtils, and its description on the next line.
 */
package com.jallalor.mds.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallalor.mds.base.BaseScanFragment;
import com.jallalor.mds.sdk.util.StorageUtils;
import com.jallalor.mds.sdk.vin.bean.VinLibDownloadEntity;

/**
 * 较新的 VIN 码库: 版本, 大小与说明
 */
public class BrandFromVinFragment extends BaseScanFragment {
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // The brand_from_vin_update_info argument is required, because the entity is used without
        // a null check.
        VinLibDownloadEntity entity = getArguments().getParcelable("brand_from_vin_update_info");
        TextView textView = new TextView(getContext());
        textView.setText("VIN码库 " + entity.getVersion() + "  " + StorageUtils.formatSize(entity.getFileSize()) + "\n" + entity.getDesc());
        return textView;
    }

    /**
     * No host toolbar changes are made for this page.
     */
    @Override
    protected void initHostViews() {
    }
}
