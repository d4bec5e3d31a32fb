/*
 * Upgrade list row that copies every VehicleData field and adds a mutable download progress.
 */
package com.jallalor.mds.sdk.httpbean;

import com.jallalor.mds.sdk.okhttp.model.Progress;

/**
 * 升级列表的一行: 车型的程序包及其下载进度 (未下载时为 null)
 */
public class DownloadVehicleData extends VehicleData {
    private Progress progress;

    public DownloadVehicleData(VehicleData vehicle) {
        // Goes through VehicleData's copy constructor, which copies all twelve fields.
        super(vehicle);
    }

    public Progress getProgress() {
        return progress;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }
}
