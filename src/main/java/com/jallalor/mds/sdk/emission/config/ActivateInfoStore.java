/*
 * Holds the check screen's data stream list, registers the screen's callback on the shared
 * DataManager at construction, and judges the emission check when finishCheck runs. setDataSource
 * replaces the list's contents in place, so the list object given to the constructor is the one
 * that changes. finishCheck writes the captions of failing items to DataManager.errorInfo before
 * it reports the outcome.
 */
package com.jallalor.mds.sdk.emission.config;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.jallalor.mds.sdk.emission.callback.EmissionCheckCallback;
import com.jallalor.mds.sdk.emission.data.DataManager;
import com.jallalor.mds.sdk.model.DataStreamInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 排放检测的数据流: 数据来源的各项列入页面的列表; 完成检测时按各项的范围 (最小, 最大值) 判定,
 * 有不在范围内的项或没有数据为不合格; 结果经 DataManager 的 callback 交给页面
 */
public class ActivateInfoStore {
    private final List<DataStreamInfo> dataStreamList;

    public ActivateInfoStore(Context context, List<DataStreamInfo> dataStreamList, String projectId,
                             DialogInterface.OnClickListener confirmListener, EmissionCheckCallback callback) {
        this.dataStreamList = dataStreamList;
        DataManager.getInstance().callback = callback;
    }

    public void setDataSource(List<DataStreamInfo> dataSource) {
        // Clears and refills the same list object rather than swapping the reference.
        dataStreamList.clear();
        dataStreamList.addAll(dataSource);
    }

    public void finishCheck() {
        List<String> failed = new ArrayList<>();
        boolean hasData = false;
        for (DataStreamInfo info : dataStreamList) {
            // Items that lack a minimum or maximum are skipped and do not count as data; if every
            // item is skipped, hasData stays false and the check fails.
            if (TextUtils.isEmpty(info.getStrMinValue()) || TextUtils.isEmpty(info.getStrMaxValue())) {
                continue;
            }
            hasData = true;
            // A value outside its range fails the item, e.g. 120 with range 0 to 100; a value,
            // minimum or maximum that does not parse as a number, e.g. "abc", also fails the item.
            try {
                double value = Double.parseDouble(info.getStrValue());
                if (value < Double.parseDouble(info.getStrMinValue()) || value > Double.parseDouble(info.getStrMaxValue())) {
                    failed.add(info.getStrCaption());
                }
            } catch (NumberFormatException e) {
                failed.add(info.getStrCaption());
            }
        }
        DataManager manager = DataManager.getInstance();
        // Captions are joined with commas, e.g. "RPM,Speed"; the result is an empty string when
        // nothing failed.
        manager.errorInfo = TextUtils.join(",", failed);
        // No result is delivered once the screen's callback has been cleared.
        if (manager.callback != null) {
            manager.callback.onEmissionCheckResult(hasData && failed.isEmpty());
        }
    }

    /**
     * 其它机型经广播送来的数据流请求; 本机型不收 (页面的判断为假)
     */
    public void handleDataStreamRequest(byte[] model) {
    }
}
