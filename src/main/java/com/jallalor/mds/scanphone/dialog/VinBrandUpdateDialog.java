/*
 * Builds its message from the VinLibDownloadEntity argument each time the view is created. The
 * message is the version and then the description on a new line, so version 2.1 with description
 * "fixes" gives "VIN码库有新版本 2.1\nfixes". It has one button and no cancel button, so clicking just
 * dismisses it.
 */
package com.jallalor.mds.scanphone.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallalor.mds.sdk.vin.bean.VinLibDownloadEntity;

/**
 * VIN 码库有新版本 (参数 vin_lib_entity): 版本与说明
 */
public class VinBrandUpdateDialog extends MessageDialog {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        VinLibDownloadEntity entity = getArguments().getParcelable("vin_lib_entity");
        getArguments().putAll(arguments("VIN码库有新版本 " + entity.getVersion() + "\n" + entity.getDesc(), "知道了", null));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
