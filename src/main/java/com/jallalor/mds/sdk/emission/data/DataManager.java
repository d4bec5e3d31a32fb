/*
 * Single shared instance whose public fields are set and read directly, e.g. ActivateInfoStore
 * stores the callback and errorInfo here.
 */
package com.jallalor.mds.sdk.emission.data;

import com.jallalor.mds.sdk.emission.callback.EmissionCheckCallback;
import com.jallalor.mds.sdk.model.DataStreamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 排放检测的数据: 来源为所激活 ECU 的数据流 (StreamController 读取时放入), 检测结果交给 callback
 * (页面关闭时置空), 不合格的项记在 errorInfo
 */
public class DataManager {
    private static final DataManager instance = new DataManager();
    public EmissionCheckCallback callback;
    /**
     * Starts as an empty string rather than null, so reads made before any check get "".
     */
    public String errorInfo = "";
    public List<DataStreamInfo> dataSource = new ArrayList<>();

    public static DataManager getInstance() {
        return instance;
    }
}
