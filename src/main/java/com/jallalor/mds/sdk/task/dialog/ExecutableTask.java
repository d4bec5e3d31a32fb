/*
 * Single-method contract for work the diagnosis engine hands back, given a handler, a request and
 * a context.
 */
package com.jallalor.mds.sdk.task.dialog;

import android.content.Context;
import android.os.Handler;

import com.jallalor.mds.sdk.protocol.ProtocolRequest;

/**
 * 诊断引擎回调应用执行的任务, 返回给引擎的结果码
 */
public interface ExecutableTask {
    int execute(Handler handler, ProtocolRequest request, Context context);
}
