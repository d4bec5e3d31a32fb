/*
 * Receiver that the data stream page uses for saving rows during a diagnosis.
 */
package com.jallalor.mds.sdk.datasave.views;

import com.jallalor.mds.sdk.model.DataStreamInfo;

import java.util.List;

/**
 * 诊断中保存数据的视图: 写入当前显示的数据流, 读完后生成报告
 */
public interface IDataSaveViewForDiagnosis {
    void writeData(List<DataStreamInfo> dataStreamInfos, boolean finished);

    void startReportForDataStream();
}
