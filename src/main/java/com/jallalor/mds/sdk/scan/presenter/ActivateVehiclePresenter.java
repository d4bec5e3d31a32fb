/*
 * Clears DTCs across a list of vehicle systems through the native ProtocolJNI interface and hands
 * progress and results to an IActivateVehicleCallback on the main thread. readDtc packs a system
 * path, calls the named native function and parses the reply into Dtc objects. clearAllDtc calls
 * readDtc with ClearDtc for each system in turn, on a new background thread. Each system's
 * leftover codes are gathered into new ActivateInfo entries. The first system that does not answer
 * ends the run with an error message instead of a finish.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.model.ByteArray;
import com.jallalor.mds.sdk.protocol.ByteUtils;
import com.jallalor.mds.sdk.protocol.ProtocolJNI;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 激活车辆的各系统: 由引擎读出或清除其故障码, 进度与结果在主线程交给页面
 */
public class ActivateVehiclePresenter implements IActivateVehiclePresenter {
    /**
     * 激活一个系统时的进度消息, 其后为系统名称
     */
    public static final String ACTIVATING = "\u6b63\u5728\u6fc0\u6d3b :";
    /**
     * Receives every progress, error and finish notice from the background loop.
     */
    private final IActivateVehicleCallback callback;
    /**
     * Joined directly to each system's path with no separator in between, so it must end with any
     * separator it needs.
     */
    private final String diagnosisProgramPath;
    /**
     * Bound to the main looper, so callbacks posted through it run on the UI thread while
     * clearAllDtc works on its own thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ActivateVehiclePresenter(Activity activity, IActivateVehicleCallback callback, String projectId,
                                    DiagnoseLogManager logManager, String diagnosisProgramPath,
                                    SharedPrefsStore sharedFileUtils, boolean isScan) {
        this.callback = callback;
        this.diagnosisProgramPath = diagnosisProgramPath;
    }

    /**
     * 引擎读出 (ReadDtc) 或清除后余下 (ClearDtc) 的系统故障码; 系统不应答时为 null
     */
    public static List<Dtc> readDtc(String function, String systemPath) {
        // The native call fills this holder with the reply bytes.
        ByteArray out = new ByteArray();
        ProtocolJNI.callInterface(function, ByteUtils.pack(systemPath), out);
        byte[] answer = out.getByteArray();
        // The first byte is a status: any nonzero value gives null, which clearAllDtc treats as a
        // system that did not answer.
        if (answer[0] != 0) {
            return null;
        }
        List<Dtc> dtcs = new ArrayList<>();
        // The bytes after the status byte are unpacked into text lines, one per code.
        for (String line : ByteUtils.unpack(Arrays.copyOfRange(answer, 1, answer.length))) {
            // Splits at the first comma only, so commas in the description survive: "P0100,Sensor,
            // circuit" gives the parts P0100 and "Sensor, circuit".
            String[] parts = line.split(",", 2);
            dtcs.add(new Dtc(parts[0], parts[1]));
        }
        return dtcs;
    }

    /**
     * 逐个系统: 报告正在激活它, 清除其故障码; 完成后为各系统余下的故障码, 某系统不应答时为错误消息
     */
    @Override
    public void clearAllDtc(final List<ActivateInfo> activateInfos) {
        // Every callback below goes through the main-thread handler rather than running on this
        // thread.
        new Thread(() -> {
            List<ActivateInfo> cleared = new ArrayList<>();
            for (int i = 0; i < activateInfos.size(); i++) {
                final ActivateInfo info = activateInfos.get(i);
                // Copies the results so far, so later additions on this thread do not change the
                // progress the UI reads when the post runs.
                final ScanResult progress = new ScanResult(new ArrayList<>(cleared));
                // Final copy of the index for the lambda: with three systems the UI sees 0, 1 and
                // 2, each with a total of 3.
                final int current = i;
                handler.post(() -> callback.scanProgress(ACTIVATING + info.getCaption(), progress, current, activateInfos.size()));
                List<Dtc> left = readDtc("ClearDtc", diagnosisProgramPath + info.getPath());
                // Stops at the first system with no answer: scanErrorMessage gets its caption,
                // scanFinish is never posted, and results for earlier systems are not delivered.
                if (left == null) {
                    handler.post(() -> callback.scanErrorMessage(info.getCaption()));
                    return;
                }
                // Keeps the caption, digest and path, and replaces the code list with the codes
                // that remained after clearing.
                cleared.add(new ActivateInfo(info.getCaption(), info.getDigest(), info.getPath(), left));
            }
            handler.post(() -> callback.scanFinish(new ScanResult(cleared)));
        }).start();
    }
}
