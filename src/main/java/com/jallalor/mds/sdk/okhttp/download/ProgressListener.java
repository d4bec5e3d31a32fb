/*
 * One-method callback that receives each Progress update.
 */
package com.jallalor.mds.sdk.okhttp.download;

import com.jallalor.mds.sdk.okhttp.model.Progress;

/**
 * 下载任务的进度与状态变化, 在主线程调用
 */
public interface ProgressListener {
    void onProgress(Progress progress);
}
