/*
 * Page contract that DataStreamPresenter passes to DataStreamRecorder: it takes grouped rows,
 * single-row updates, the save view and the on-screen range.
 */
package com.jallalor.mds.sdk.diagnosis.datastream;

import com.jallalor.mds.sdk.datasave.views.IDataSaveViewForDiagnosis;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.GroupInfo;

import java.util.List;

/**
 * 数据流页面: 显示列表, 更新一行, 给出可见的行
 */
public interface DataStreamView {
    void showDataStreamList(List<GroupInfo> groupInfoList);

    void updateView(DataStreamInfo dataStreamInfo);

    IDataSaveViewForDiagnosis getDataSaveViewForDiagnosis();

    int getTopIndex();

    int getBottomIndex();
}
