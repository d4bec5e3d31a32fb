/*
 * Receives the outcome of the VIN database dialog and supplies the dialog that shows HTTP request
 * progress.
 */
package com.jallalor.mds.sdk.download;

import android.app.Dialog;

import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.okhttp.model.Progress;

/**
 * VIN 码库下载框的结果: 下载的进度 (完成时为 1), 或不下载而用现有的码库
 */
public interface DownloadDialogListener {
    void onDownloadProgress(Progress progress);

    void onVinDbDataSelected(DownloadVinDbData data);

    Dialog getHttpRequestProgress();
}
