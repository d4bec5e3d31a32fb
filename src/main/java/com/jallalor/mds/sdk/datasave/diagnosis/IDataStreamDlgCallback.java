/*
 * Callbacks from the data stream page, one for its prompt and one for starting a report.
 */
package com.jallalor.mds.sdk.datasave.diagnosis;

/**
 * 数据流页面的提示与保存报告
 */
public interface IDataStreamDlgCallback {
    void dataStreamCallback();

    void reportStart();
}
