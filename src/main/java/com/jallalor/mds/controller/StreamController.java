/*
 * Runs a data stream for one active ECU result and keeps the shared streams list filled with its
 * items. startDataStream creates a DataStreamPresenter with the result's label, function and read
 * rate, makes this the engine's receiver, hands the list to DataManager and loads the groups. The
 * engine's message 3 readings pass through handleMessage to the presenter. The list is refilled in
 * place once the groups have loaded, leaving out command captions, and the callback is told after
 * each change. stop ends recording and detaches the receiver.
 */
package com.jallalor.mds.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jallalor.mds.sdk.analyse.presenter.AnalysePresenter;
import com.jallalor.mds.sdk.analyse.presenter.AnalysePresenterHolder;
import com.jallalor.mds.sdk.datasave.views.IDataSaveViewForDiagnosis;
import com.jallalor.mds.sdk.datastream.dialog.DataStreamPresenter;
import com.jallalor.mds.sdk.datastream.dialog.IDataStreamView;
import com.jallalor.mds.sdk.diagnose.DiagnoseContext;
import com.jallalor.mds.sdk.diagnosis.datastream.DataStreamLookup;
import com.jallalor.mds.sdk.emission.callback.EmissionCheckCallback;
import com.jallalor.mds.sdk.emission.data.DataManager;
import com.jallalor.mds.sdk.model.DataStreamInfo;
import com.jallalor.mds.sdk.model.GroupInfo;
import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.FunctionList;

import java.util.ArrayList;
import java.util.List;

/**
 * 整车检测的数据流: 激活的 ECU (引擎开始读数据流的结果) 的各分组列入 streams, 以其读取功能与间隔
 * 读取全部各项 (自动读取时持续), 每次的结果 (引擎的消息 3) 更新其值后通知页面; streams 也是排放检测
 * 的数据来源. 命令 (commands) 是写给 ECU 的项, 不列入读出的值
 */
public class StreamController implements IDataStreamView, Handler.Callback {
    private final Context context;
    /**
     * This same list object is given to DataManager, so it is always changed in place and never
     * replaced.
     */
    private final List<DataStreamInfo> streams;
    private final EmissionCheckCallback callback;
    /**
     * Starts empty, so no captions are filtered until setCommands is called.
     */
    private List<String> commands = new ArrayList<>();
    /**
     * When false, the scheduler stops once the list has loaded.
     */
    private boolean autoRead;
    private DataStreamPresenter presenter;

    public StreamController(Context context, List<DataStreamInfo> streams, String projectId,
                            DiagnoseContext diagnoseContext, EmissionCheckCallback callback) {
        this.context = context;
        this.streams = streams;
        this.callback = callback;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    public void setAutoRead(boolean autoRead) {
        this.autoRead = autoRead;
    }

    public void startDataStream(DataStreamResult activeEcu) {
        AnalysePresenter engine = AnalysePresenterHolder.getPresenter();
        // The read rate must be a decimal string; otherwise parseInt throws before anything has
        // started.
        presenter = new DataStreamPresenter(context, this, activeEcu.getLabel(), FunctionList.GetFunctionUnitById(activeEcu.getFunctionID()),
                Integer.parseInt(activeEcu.getReadRate()), true, engine);
        // Routes engine messages to handleMessage until stop clears the receiver.
        engine.setReceiver(this);
        // The list may still be empty here; it fills when showDataStreamList runs.
        DataManager.getInstance().dataSource = streams;
        presenter.loadAsync(DataStreamLookup.treeNodes(activeEcu.getVectorValue()), FunctionList.getMapDataStreamGroup(), false);
    }

    /**
     * 停止读取并执行数据流的退出功能
     */
    public void stop() {
        // A second call, or a call before starting, does nothing, since the presenter is null.
        if (presenter != null) {
            presenter.stopRecording();
            AnalysePresenterHolder.getPresenter().setReceiver(null);
            presenter = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 3 is handled and only while running; returning false leaves other messages
        // to other handlers.
        if (msg.what != 3 || presenter == null) {
            return false;
        }
        showDataStreamData((DataStreamResult) msg.obj);
        return true;
    }

    @Override
    public void showDataStreamData(DataStreamResult dataStreamResult) {
        // Requires a running presenter; handleMessage checks this, but a direct call does not.
        presenter.setStreamResult(dataStreamResult);
    }

    @Override
    public void showDataStreamList(List<GroupInfo> groupInfoList) {
        LoadingDialog.dismiss();
        // Cleared and refilled rather than reassigned, so DataManager and callers holding the list
        // see the new items.
        streams.clear();
        for (DataStreamInfo info : presenter.getStreamInfos()) {
            // Matching is by exact caption, e.g. commands ["Clear"] leaves out the item captioned
            // "Clear" and keeps all others.
            if (!commands.contains(info.getStrCaption())) {
                streams.add(info);
            }
        }
        if (!autoRead) {
            // Stops the presenter's scheduler for a manual read.
            presenter.stopScheduler();
        }
        callback.refreshDataStream();
    }

    @Override
    public void updateView(DataStreamInfo dataStreamInfo) {
        // Any updated item only triggers a full refresh; the item itself is not used.
        callback.refreshDataStream();
    }

    @Override
    public IDataSaveViewForDiagnosis getDataSaveViewForDiagnosis() {
        // No data save view, so there is nowhere to save recordings.
        return null;
    }

    @Override
    public int getTopIndex() {
        // Both indices are 0 for every call.
        return 0;
    }

    @Override
    public int getBottomIndex() {
        return 0;
    }
}
