/*
 * Handles the two-way traffic between the diagnosis screens and the native engine. Calls go out
 * through runFunction, which passes packed string arguments to ProtocolJNI and returns the first
 * byte of the output as a result code. Results come back as messages on the main thread. Each
 * message goes first to an optional receiver, then, unless it is the echo of a just-answered
 * prompt or the page is exiting, to the AnalyseActivity callback. The shared state is systemPath,
 * the exiting flag and answeredLabel, and resetState clears all three.
 */
package com.jallalor.mds.sdk.analyse.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallalor.mds.base.AnalyseActivity;
import com.jallalor.mds.sdk.analyse.DataStreamTable;
import com.jallalor.mds.sdk.model.ByteArray;
import com.jallalor.mds.sdk.protocol.ByteUtils;
import com.jallalor.mds.sdk.protocol.DataStreamRequest;
import com.jallalor.mds.sdk.protocol.ProtocolHelper;
import com.jallalor.mds.sdk.protocol.ProtocolJNI;
import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.task.dialog.FunctionUnit;
import com.jallalor.mds.sdk.xml.model.FunctionList;

import java.io.File;

/**
 * 诊断页面与引擎之间: 调用引擎的功能, 把引擎的结果在主线程交给前台的诊断页面
 */
public class AnalysePresenter extends Handler implements com.jallalor.mds.sdk.ActivateInfoStore.datastream.DataStreamTable {
    private AnalyseActivity callback;
    private String systemPath;
    private boolean exiting;
    /**
     * 刚回答的提示框: 引擎带着回答重新执行它时, 不再显示
     */
    private String answeredLabel;
    /**
     * 不在诊断页面中使用引擎者 (整车测试的扫描与数据流): 先于诊断页面收到结果, 处理了的不再交给页面
     */
    private Callback receiver;

    public AnalysePresenter(Context context) {
        // Bound to the main looper, so handleMessage, and with it every UI update, runs on the
        // main thread whatever thread posts the message.
        super(Looper.getMainLooper());
        // Attaches this handler to the ProtocolHelper singleton; the engine results handled below
        // arrive as messages to this Handler.
        ProtocolHelper.getInstance().attach(this, context);
    }

    public void setCallback(AnalyseActivity callback) {
        this.callback = callback;
    }

    public void setReceiver(Callback receiver) {
        this.receiver = receiver;
    }

    public String getSystemPath() {
        return systemPath;
    }

    public void setExiting(boolean exiting) {
        this.exiting = exiting;
    }

    public void resetState() {
        systemPath = null;
        exiting = false;
        answeredLabel = null;
        // Also clears ProtocolHelper's state, so a reset starts the next system with no leftover
        // request.
        ProtocolHelper.getInstance().clear();
    }

    /**
     * 进入系统: 引擎读取系统目录下的功能文件, 再送来其菜单; 应用读入其中的功能与数据流定义
     */
    public int enterSystem(String systemPath) {
        this.systemPath = systemPath;
        // Function.xml is loaded before the engine is told to enter the system, so the function
        // and data stream definitions are ready when its menu message arrives.
        FunctionList.load(new File(systemPath, "Function.xml"));
        return runFunction("EnterSystem", systemPath);
    }

    /**
     * @return 引擎的结果码, 0 至 5 为成功
     */
    public int runFunction(String function, String... args) {
        ByteArray out = new ByteArray();
        // The varargs are packed into one byte array for the native call; with no args an empty
        // array is passed to pack.
        ProtocolJNI.callInterface(function, ByteUtils.pack(args), out);
        // The code is a Java byte, so any value above 127 written by the engine comes back
        // negative.
        return out.getByteArray()[0];
    }

    @Override
    public int runFunction(FunctionUnit function) {
        // The function unit is run by its string id alone, with no arguments.
        return runFunction(function.getStrID());
    }

    /**
     * 提示框的回答 (有标签) 由引擎交给所等待的步骤; 数据流的请求由其后执行的读取功能取用
     */
    @Override
    public int sendRequest(DataStreamRequest request) {
        // The request is stored even when it has no label, so a following read function can pick
        // it up.
        ProtocolHelper.getInstance().getRequest().setDataStreamRequest(request);
        if (request.getLabel() == null) {
            return 0;
        }
        // The label is recorded before the engine runs, so the prompt that the engine shows again
        // with this answer is caught by handleMessage and not shown twice.
        answeredLabel = request.getLabel();
        return runFunction("SendRequest", request.getLabel());
    }

    @Override
    public void handleMessage(Message msg) {
        // A receiver that returns true consumes the message, and the page never sees it.
        if (receiver != null && receiver.handleMessage(msg)) {
            return;
        }
        // Message 0 already carries a built table; every other message number has its
        // DataStreamResult wrapped here.
        DataStreamTable table = msg.what == 0 ? (DataStreamTable) msg.obj : new DataStreamTable(msg.what, (DataStreamResult) msg.obj);
        // Only prompt messages (what 1) are compared; the match is used once, so a later prompt
        // with the same label is shown again. A prompt message must carry a result with a non-null
        // label.
        if (msg.what == 1 && table.getResult().getLabel().equals(answeredLabel)) {
            answeredLabel = null;
            return;
        }
        // Results that arrive while exiting, or with no page set, are dropped, not queued.
        if (callback != null && !exiting) {
            callback.showMeasuredupdate(table);
        }
    }
}
