/*
 * Connects the data stream page to DataStreamRecorder; its only addition is feeding engine results
 * into it.
 */
package com.jallalor.mds.sdk.datastream.dialog;

import android.content.Context;

import com.jallalor.mds.sdk.ActivateInfoStore.datastream.DataStreamTable;
import com.jallalor.mds.sdk.diagnosis.datastream.DataStreamRecorder;
import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.task.dialog.FunctionUnit;

/**
 * 数据流页面所用的 DataStreamRecorder
 */
public class DataStreamPresenter extends DataStreamRecorder {

    public DataStreamPresenter(Context context, IDataStreamView view, String sessionKey, FunctionUnit function,
                               int refreshInterval, boolean fullRange, DataStreamTable table) {
        // All arguments go unchanged to DataStreamRecorder.
        super(context, view, sessionKey, function, refreshInterval, fullRange, table);
    }

    /**
     * 引擎的一次数据流结果: 其数据表交给 handleTable
     */
    public void setStreamResult(DataStreamResult result) {
        // Only the result table is used; the rest of the DataStreamResult is not read here.
        handleTable(result.getResultTable());
    }
}
