/*
 * Adds one entry point so engine results can reach a DataStreamView.
 */
package com.jallalor.mds.sdk.datastream.dialog;

import com.jallalor.mds.sdk.diagnosis.datastream.DataStreamView;
import com.jallalor.mds.sdk.result.DataStreamResult;

/**
 * 数据流页面 (DataStreamView), 另收引擎送来的数据流结果
 */
public interface IDataStreamView extends DataStreamView {
    void showDataStreamData(DataStreamResult dataStreamResult);
}
