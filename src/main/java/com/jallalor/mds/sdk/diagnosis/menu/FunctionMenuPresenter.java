/*
 * Drives a system's function menu through the engine. start enters the system, and the engine
 * answers with tables that handleResult turns into the shown items. startDiagnosis enters an item,
 * and checkPresenter walks back. openMenus tracks how deep the user is, so going back either
 * reopens the parent or quits at the top. Call start first, because startDiagnosis indexes the
 * items of the last menu table.
 */
package com.jallalor.mds.sdk.diagnosis.menu;

import android.app.Activity;

import com.jallalor.mds.sdk.analyse.DataStreamTable;
import com.jallalor.mds.sdk.analyse.presenter.AnalysePresenter;
import com.jallalor.mds.sdk.analyse.presenter.AnalysePresenterHolder;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.protocol.ProtocolHelper;
import com.jallalor.mds.sdk.protocol.ProtocolRequest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * 系统的功能菜单: 菜单来自引擎, 子菜单逐层打开, 功能交给引擎执行, 退出时执行退出功能
 */
public class FunctionMenuPresenter {
    private final String systemPath;
    private final String quitFunction;
    private final IFunctionMenuView view;
    /**
     * 已打开的子菜单, 最后打开的在前
     */
    private final Deque<String> openMenus = new ArrayDeque<>();
    /**
     * Empty until the first table with what 0 arrives; positions from the view refer to this list.
     */
    private List<TreeElement> menuItems = new ArrayList<>();

    public FunctionMenuPresenter(String programPath, boolean isEncryption, String systemPath, String quitFunction,
                                 boolean isManual, boolean isSecondary, IFunctionMenuView view, String addParserFilePath) {
        this.systemPath = systemPath;
        this.quitFunction = quitFunction;
        this.view = view;
    }

    public void start() {
        view.showLoading();
        AnalysePresenterHolder.getPresenter().enterSystem(systemPath);
    }

    public void startDiagnosis(int position, String vehicleInfo, IntentTitleLeader titleLeader, AnalysePresenter analysePresenter) {
        TreeElement element = menuItems.get(position);
        // The shared request gets the title, function id and vehicle info before the engine runs
        // the function.
        ProtocolRequest request = ProtocolHelper.getInstance().getRequest();
        request.setTitleLeader(titleLeader);
        request.setFunctionId(element.getStrID());
        request.setVehicleInfo(vehicleInfo);
        // Only items with children are pushed; running a leaf function leaves the depth unchanged.
        if (element.isMhasChild()) {
            openMenus.push(element.getStrID());
        }
        analysePresenter.runFunction("EnterMenu", element.getStrID());
    }

    public void handleResult(DataStreamTable table, int selectedPosition) {
        // Tables with any other what value leave the menu unchanged.
        if (table.getWhat() == 0) {
            menuItems = table.getMenuItems();
            view.showMenuItemsWithTitle(menuItems, table.getTitle());
        }
    }

    /**
     * 返回: 在子菜单中时回到上一层并返回 false; 在第一层时执行退出功能并返回 true
     */
    public boolean checkPresenter(Activity activity, AnalysePresenter analysePresenter) {
        // Example: after opening A and then B, the stack is B, A. Back pops B and reenters A; back
        // again pops A and enters "" for the top menu; a third back runs the quit function.
        if (!openMenus.isEmpty()) {
            openMenus.pop();
            analysePresenter.runFunction("EnterMenu", openMenus.isEmpty() ? "" : openMenus.peek());
            return false;
        }
        analysePresenter.runFunction(quitFunction);
        // The state is reset only after the quit function has been started.
        analysePresenter.resetState();
        return true;
    }
}
