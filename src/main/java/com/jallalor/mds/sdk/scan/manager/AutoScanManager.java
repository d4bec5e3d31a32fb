/*
 * Scan work starts on a new thread in autoScanByGroupNum. It reads the menu file, gathers the
 * systems whose group number matches, asks the engine to enter each one, and collects those that
 * answer 0. Every callback to the page is posted to the main looper. If data streams are wanted,
 * the engine's receiver is pointed at this object, and handleMessage forwards the first message 2.
 * All setters must run before the scan starts, because the worker thread reads those fields
 * without any locking.
 */
package com.jallalor.mds.sdk.scan.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jallalor.mds.sdk.analyse.presenter.AnalysePresenter;
import com.jallalor.mds.sdk.analyse.presenter.AnalysePresenterHolder;
import com.jallalor.mds.sdk.diagnose.DiagnoseContext;
import com.jallalor.mds.sdk.eol.BleConnectPresenter;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.result.DataStreamResult;
import com.jallalor.mds.sdk.scan.bean.ActivateInfo;
import com.jallalor.mds.sdk.scan.bean.ScanResult;
import com.jallalor.mds.sdk.scan.presenter.ActivateVehiclePresenter;
import com.jallalor.mds.sdk.xml.model.FunctionList;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 按组号自动扫描: 程序目录的菜单文件中组号 (groupNum) 相同的各系统, 逐个由引擎进入 (激活; 快速检测时
 * 到第一个应答的为止), 进度与结果在主线程交给页面; 读数据流时再进入激活系统的数据流菜单, 引擎开始读
 * 数据流的结果 (消息 2) 即激活的 ECU
 */
public class AutoScanManager implements Handler.Callback {
    private final IAutoScanManagerCallback callback;
    private final DiagnoseLogManager logManager;
    private final DiagnoseContext diagnoseContext;
    /**
     * Posting through this handler runs scanProgress and scanFinish on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean readDataStream;
    private boolean obdFastTest;
    private String baseDiagnosisProgramPath;
    private String manualBrand;
    private String scanProtocol;

    public AutoScanManager(Activity activity, String projectId, DiagnoseLogManager logManager,
                           DiagnoseContext diagnoseContext, IAutoScanManagerCallback callback, boolean isScan) {
        this.callback = callback;
        this.logManager = logManager;
        this.diagnoseContext = diagnoseContext;
    }

    /**
     * 本机型没有车辆拓扑图
     */
    public void setIsShowTopography(boolean showTopography) {
    }

    public void setReadDataStream(boolean readDataStream) {
        this.readDataStream = readDataStream;
    }

    public void setBaseDiagnosisProgramPath(String baseDiagnosisProgramPath) {
        this.baseDiagnosisProgramPath = baseDiagnosisProgramPath;
    }

    public void setManualBrand(String manualBrand) {
        this.manualBrand = manualBrand;
    }

    public void setScanProtocol(String scanProtocol) {
        this.scanProtocol = scanProtocol;
    }

    public void setOBDFastTest(boolean obdFastTest) {
        this.obdFastTest = obdFastTest;
    }

    public void autoScanByGroupNum(String country, String brand, final String groupNum, final String programPath) {
        // Each call starts its own thread, and overlapping scans are not coordinated.
        new Thread(() -> scan(groupNum, programPath)).start();
    }

    private void scan(String groupNum, String programPath) {
        final List<VehicleMenu> systems = new ArrayList<>();
        // collect walks the tree depth-first, so a matching parent comes before its matching
        // children.
        collect(BleConnectPresenter.readMenu(new File(programPath, "Menu.xml")), groupNum, systems);
        AnalysePresenter engine = AnalysePresenterHolder.getPresenter();
        List<ActivateInfo> activated = new ArrayList<>();
        // With obdFastTest on, the loop stops after the first activation. For example, if the
        // second of five systems answers, the third is never tried.
        for (int i = 0; i < systems.size() && !(obdFastTest && !activated.isEmpty()); i++) {
            final VehicleMenu system = systems.get(i);
            // A copy is taken so the page keeps the activations as they stood, whatever is added
            // later.
            final ScanResult progress = new ScanResult(new ArrayList<>(activated));
            // The loop index is copied into a final local so the posted lambda can capture it.
            final int current = i;
            handler.post(() -> callback.scanProgress(ActivateVehiclePresenter.ACTIVATING + system.getCaption(), progress, current, systems.size()));
            logManager.log(scanProtocol + " " + system.getCaption());
            // The two paths are joined by plain string concatenation, so any separator must
            // already be in baseDiagnosisProgramPath. A return of 0 counts as activated.
            if (engine.enterSystem(baseDiagnosisProgramPath + system.getPath()) == 0) {
                activated.add(new ActivateInfo(system.getCaption(), system.getVehicleNum(), system.getPath(), new ArrayList<>()));
                // Each activation overwrites the version, so the last activated system's version
                // remains.
                diagnoseContext.setDiagnosticVersion(system.getVersion());
            }
        }
        // The live list is used here, and nothing is added to it after this point.
        final ScanResult result = new ScanResult(activated);
        result.setBrand(manualBrand);
        handler.post(() -> callback.scanFinish(result));
        // The data stream is entered only if a system activated, the flag is on, and a data-stream
        // menu exists.
        if (!activated.isEmpty() && readDataStream && FunctionList.getDataStreamMenu() != null) {
            // The receiver is registered before runFunction so that message 2 reaches
            // handleMessage.
            engine.setReceiver(this);
            engine.runFunction("EnterMenu", FunctionList.getDataStreamMenu());
        }
    }

    private static void collect(List<VehicleMenu> menus, String groupNum, List<VehicleMenu> systems) {
        // A null child list ends the recursion at that branch.
        if (menus == null) {
            return;
        }
        for (VehicleMenu menu : menus) {
            if (groupNum.equals(menu.getGroupNum())) {
                systems.add(menu);
            }
            collect(menu.getChilds(), groupNum, systems);
        }
    }

    /**
     * 引擎开始读激活系统的数据流 (消息 2)
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 2) {
            // Other messages are reported as unhandled.
            return false;
        }
        // The receiver is unregistered on the first message 2, so later readings are not forwarded
        // here.
        AnalysePresenterHolder.getPresenter().setReceiver(null);
        callback.autoScanActivateOBDEcu((DataStreamResult) msg.obj);
        return true;
    }
}
