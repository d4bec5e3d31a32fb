/*
 * Only refreshDataStream must be implemented; every other event has an empty default, so a screen
 * overrides just what it handles.
 */
package com.jallalor.mds.sdk.emission.callback;

import com.jallalor.mds.sdk.result.DataStreamResult;

import java.util.List;

/**
 * 检测页面: 数据流的值有了更新, 排放检测的结果; 其余的事件由需要的页面处理
 */
public interface EmissionCheckCallback {
    void refreshDataStream();

    /**
     * Called by the emission config ActivateInfoStore.finishCheck with the pass or fail outcome.
     */
    default void onEmissionCheckResult(boolean isPassed) {
    }

    default void onFaultReceived(String errorMessage, int type) {
    }

    default void showUploadCount(int success, int failed) {
    }

    default void onDataListChanged(List<Object> dataStreamList) {
    }

    default void onDialogDismissed(DataStreamResult result) {
    }
}
