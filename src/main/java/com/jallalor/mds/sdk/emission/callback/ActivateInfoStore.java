/*
 * Events sent to the ECU activation screen: activation results with the initial data streams,
 * messages with a result code, loaded lists, progress counts, loading, state changes, and a
 * request to choose among matched VIN paths.
 */
package com.jallalor.mds.sdk.emission.callback;

import com.jallalor.mds.sdk.emission.control.ActiveInfo;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 激活 ECU 的页面所收的事件 (与 sdk.emission.config.ActivateInfoStore 类同名而不同)
 */
public interface ActivateInfoStore {
    void onActivateResult(List<ActiveInfo> activeInfoList, ArrayList<DataStreamInfo> initDataStream, boolean isShowDialogFlag);

    void onMessage(String dataStreamResult, int result);

    void onActivateEcu(DataStreamResult dataStreamResult);

    void onListLoaded(List<Object> activeInfoList);

    void chooseMatchInfo(MatchPathInfo matchPathInfo);

    void onFinish();

    /**
     * Progress is reported as a current count out of a maximum count.
     */
    void onProgress(int currentProgressNum, int maxProgressNum);

    void showLoading();

    void onStateChanged(boolean state);
}
