/*
 * The contract for talking to the engine: sendRequest hands over a data stream request and
 * runFunction runs a function unit. Both return an int result code.
 */
package com.jallalor.mds.sdk.ActivateInfoStore.datastream;

import com.jallalor.mds.sdk.protocol.DataStreamRequest;
import com.jallalor.mds.sdk.task.dialog.FunctionUnit;

/**
 * 通往引擎的数据流通道: 先送请求, 再执行功能; 结果由引擎送回
 */
public interface DataStreamTable {
    int sendRequest(DataStreamRequest request);

    int runFunction(FunctionUnit function);
}
