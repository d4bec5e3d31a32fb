/*
 * Singleton that joins the engine's callbacks to the UI. attach must run before execute, showMenu
 * or send, because they use the stored handler and context. A null handler makes showMenu and send
 * throw NullPointerException. Tasks run against the shared current request, which clear replaces
 * wholesale.
 */
package com.jallalor.mds.sdk.protocol;

import android.content.Context;
import android.os.Handler;

import com.jallalor.mds.sdk.analyse.DataStreamTable;
import com.jallalor.mds.sdk.diagnosis.menu.TreeElement;
import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.task.dialog.ExecutableTask;

import java.util.List;

/**
 * 诊断引擎回调应用之处: 任务在此以当前请求执行, 菜单 (消息 0) 与数据流交给界面的 handler
 */
public class ProtocolHelper {
    private static final ProtocolHelper instance = new ProtocolHelper();
    private Handler handler;
    private Context context;
    /**
     * Code that kept the result of getRequest before clear still holds the old object.
     */
    private ProtocolRequest request = new ProtocolRequest();

    public static ProtocolHelper getInstance() {
        return instance;
    }

    public void attach(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    public ProtocolRequest getRequest() {
        return request;
    }

    public int execute(ExecutableTask task) {
        // Passes the current handler, request and context, and returns whatever the task returns.
        return task.execute(handler, request, context);
    }

    /**
     * @param vehicleInfo 菜单上方的车辆信息, 为空时不显示
     */
    public void showMenu(List<TreeElement> items, String vehicleInfo) {
        // Menus always go as message what 0, with a DataStreamTable as obj.
        handler.obtainMessage(0, new DataStreamTable(items, vehicleInfo)).sendToTarget();
    }

    /**
     * 引擎的结果交给界面: 2 开始读数据流, 3 数据流的一次结果
     */
    public void send(int what, DataStreamResult result) {
        handler.obtainMessage(what, result).sendToTarget();
    }

    public void clear() {
        // A fresh request drops the function id, path, vehicle info and answer in one step.
        request = new ProtocolRequest();
    }
}
