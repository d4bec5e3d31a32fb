/*
 * Builds its message from the brand argument when the view is created and offers two buttons,
 * continue and cancel. Each button closes the dialog first, then reports the choice to the
 * BrandUpdateListener. That listener must be set through setBrandUpdateListener before either
 * button can be pressed, because both paths call it directly.
 */
package com.jallalor.mds.scanphone.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 品牌 (参数 brand) 的车型路径库无效时: 确认或取消交给 BrandUpdateListener
 */
public class BrandUpdateDialog extends MessageDialog {
    private BrandUpdateListener brandUpdateListener;

    public void setBrandUpdateListener(BrandUpdateListener brandUpdateListener) {
        this.brandUpdateListener = brandUpdateListener;
        // The dialog is dismissed before onBrandConfirm runs, so the listener starts from a closed
        // dialog.
        setOnClickListener(v -> {
            dismiss();
            brandUpdateListener.onBrandConfirm();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The message is written into the same arguments bundle that MessageDialog's onCreateView
        // reads next, so this line must run before the super call; a missing brand argument yields
        // the text "null的车型路径库...".
        getArguments().putAll(arguments(getArguments().getString("brand") + "的车型路径库需要更新，是否继续检测？", "继续", "取消"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onCancel() {
        dismiss();
        brandUpdateListener.onBrandCancel();
    }
}
