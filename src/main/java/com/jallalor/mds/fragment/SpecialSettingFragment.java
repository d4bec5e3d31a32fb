/*
 * Lists the upgrade and maintenance items read from shared preferences and acts on the one the
 * user taps, matched by its name. Version checks go through callback objects, and database scans
 * run on short-lived background threads. Both report to MainHandler through numbered messages, and
 * the handler clears the dialog, shows a toast or pushes an upgrade or detail fragment. The
 * diagnose-resource check must load menuList first (message 0). It then walks that list one menu
 * and one page at a time, carrying the growing result list in each message's bundle until message
 * 2 hands it to ResourceUpgradeFragment.
 */
package com.jallalor.mds.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.adapter.SpecialSettingAdapter;
import com.jallalor.mds.base.BaseScanFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.scan.bean.DsHomeMenu;
import com.jallalor.mds.sdk.config.storage.ClickUtils;
import com.jallalor.mds.handler.BaseHandler;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.vin.bean.ActivePathVersion;
import com.jallalor.mds.sdk.vin.bean.DiagnosePathInfo;
import com.jallalor.mds.sdk.vin.bean.DsResourceFromDiagnose;
import com.jallalor.mds.sdk.vin.bean.DsResourceFromFunction;
import com.jallalor.mds.sdk.vin.bean.DsResourceVersion;
import com.jallalor.mds.sdk.vin.bean.DsSpecialSettingInfo;
import com.jallalor.mds.sdk.vin.bean.GetDsUpgradeItemInfo;
import com.jallalor.mds.sdk.vin.bean.PathFromDiagnose;
import com.jallalor.mds.sdk.vin.bean.PathFromFunction;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.vin.bean.VinLibDownloadEntity;
import com.jallalor.mds.sdk.vin.db.DsMenuDbManager;
import com.jallalor.mds.sdk.vin.db.DsResourceDbManager;
import com.jallalor.mds.sdk.vin.db.RouteDbManager;
import com.jallalor.mds.sdk.vin.update.CheckActivePathVersion;
import com.jallalor.mds.sdk.vin.update.CheckBrandFromVinVersion;
import com.jallalor.mds.sdk.vin.update.CheckDsResourceVersion;
import com.jallalor.mds.sdk.vin.update.IActivePathCheckCallback;
import com.jallalor.mds.sdk.vin.update.IBrandFromVinCheckCallback;
import com.jallalor.mds.sdk.vin.update.IDsResourceVersionQueryCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as its own item listener for the settings list and as the click listener for the back
 * button registered in initView.
 */
public class SpecialSettingFragment extends BaseScanFragment implements BaseRecyclerAdapter.OnItemEventListener {
    private RecyclerView recyclerView;
    private SpecialSettingAdapter adapter;
    /**
     * Function menus from the menu database, assigned on a background thread by loadFunctionMenus;
     * the resource check reads them by index on the main thread after message 0 arrives.
     */
    private List<DsHomeMenu> menuList;

    /**
     * Every background task and version callback reports back through this handler, so screen
     * changes and toasts happen in handleMessage.
     */
    private final Handler handler = new MainHandler(this);


    /**
     * Rows shown by the adapter; onItemClick reads the tapped row from it by position and flips
     * its selected flag for the auto-upgrade row.
     */
    private List<DsSpecialSettingInfo> settingList;

    /**
     * Inflates the layout, builds settingList from preferences and gives the same list to the
     * adapter, so later changes to a row show up after notifyDataSetChanged.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_ds_special_setting_layout, container, false);
        recyclerView = rootView.findViewById(R.id.ds_special_setting_rl);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        settingList = new GetDsUpgradeItemInfo().getDsUpgradeManagerItemList("IMS_HJG_C100", sharedPrefs);
        adapter = new SpecialSettingAdapter(getContext(), settingList, R.layout.item_ds_special_setting_layout);
        recyclerView.setAdapter(adapter);
        adapter.setItemEventListener(this);
        setMainLeftBackBtClOnClickListener(this);
        return rootView;
    }

    @Override
    protected void initHostViews() {

    }


    /**
     * A fast repeated tap is dropped before the base class sees it; only the back button's id
     * leads to goBack.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.scan_main_left_back_cl) {
            goBack();
        }
    }

    /**
     * Dispatches on the row's name string; names that match no case do nothing.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        // Guards against a position past the end of the list, for example position 7 when the list
        // holds 7 rows, and against a list that was never built.
        if (settingList != null && settingList.size() > position) {
            DsSpecialSettingInfo specialSettingInfo = settingList.get(position);
            boolean isSelected = specialSettingInfo.isSelected();
            String name = specialSettingInfo.getName();
            switch (name) {

                case "升级基础数据库":
                    checkBaseDatabaseUpgrade(name);
                    break;
                case "升级诊断程序":
                    checkDiagnoseUpgrade();
                    break;
                case "升级VIN码库":
                    checkVinLibUpgrade();
                    break;
                case "更新广告资源":
                case "VCI固件升级":
                    ToastUtils.showToast(getContext(), "暂未开放");
                    break;
                // Saves the inverted flag to preferences first and then mirrors it on the row, so
                // the stored setting and the shown checkbox stay equal after the refresh.
                case "自动升级(APK+诊断资源+路径库)":
                    sharedPrefs.setAutoUpgrade(!isSelected);
                    specialSettingInfo.setSelected(!isSelected);
                    adapter.notifyDataSetChanged();
                    break;
                // The dialog shown here is cleared later by the handler, when message 4 opens the
                // detail screen or message 6 reports that nothing was found.
                case "已下载的诊断基础库":
                    showMessageDialog("正在加载数据");
                    fetchAllVersionOnNet();
                    break;
                case "已下载的诊断资源":
                    loadDownloadedResourcesAsync(name);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    /**
     * Message codes: 0 start resource check, 1 continue resource check (arg1 page, arg2 menu index),
     * 2 resource check finished, 3/4 open downloaded list, 5/6 nothing downloaded, 7 load downloaded paths.
     */
    private static class MainHandler extends BaseHandler<SpecialSettingFragment> {
        /**
         * Field initializers run after super(reference), so this reads the owner once, when the
         * handler is built together with the fragment.
         */
        private final SpecialSettingFragment fragment = getOwner();

        public MainHandler(SpecialSettingFragment reference) {
            super(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.peekData();
            int index;
            int pageNo;
            ArrayList<DsResourceFromFunction> arrayList = null;
            switch (msg.what) {
                case 0:
                    pageNo = 0;
                    ArrayList<DsResourceFromFunction> list = new ArrayList<>();
                    fragment.checkResourceVersionAt(0, pageNo, list);
                    break;
                case 1:
                    pageNo = msg.arg1;
                    index = msg.arg2;
                    // A message sent without a bundle, or without the list key, continues with a
                    // fresh empty list rather than null.
                    if (data != null) {
                        arrayList = data.getParcelableArrayList("resource_from_function_list");
                    }
                    ArrayList<DsResourceFromFunction> dsResourceFromFunctions = arrayList == null ? new ArrayList<>() : arrayList;
                    fragment.checkResourceVersionAt(index, pageNo, dsResourceFromFunctions);
                    break;
                case 2:
                    fragment.clearWidgetState();
                    // Without a bundle this yields null, since arrayList is never filled in this
                    // case; startResourceUpgrade then shows the "no update" toast.
                    ArrayList<DsResourceFromFunction> functions = data != null ? data.getParcelableArrayList("resource_from_function_list") : arrayList;
                    fragment.startResourceUpgrade(functions);
                    break;
                case 5:
                    fragment.clearWidgetState();
                    ToastUtils.showToast(fragment.activity, "未查询到已下载诊断资源");
                    break;
                case 6:
                    fragment.clearWidgetState();
                    ToastUtils.showToast(fragment.activity, "未查询到已下载诊断基础库");
                    break;
                case 3:
                case 4:
                    fragment.openDetailFragment(data);
                    break;
                case 7:
                    fragment.loadPathFunctionsAsync("已下载的诊断基础库");
                    break;
            }
        }
    }

    /**
     * Runs one task on a thread of its own; the executor ends with it.
     */
    private static void runInBackground(Runnable task) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(task);
        // shutdown does not cancel the task already submitted; it refuses new ones and lets the
        // single thread end once the task finishes.
        executor.shutdown();
    }

    /**
     * Called from the network callback so that the database writes in refreshPathVersions stay off
     * the caller's thread.
     */
    private void refreshPathsInBackground(List<PathFromDiagnose> list) {
        runInBackground(() -> refreshPathVersions(list));
    }

    /**
     * Writes each function's downloaded path files to the route database, skipping null entries
     * and functions with no files. It always ends with message 7, which lists what is stored
     * locally.
     */
    private void refreshPathVersions(List<PathFromDiagnose> dsList) {
        for (PathFromDiagnose ds : dsList) {
            if (ds == null) {
                continue;
            }
            String diagnoseMenu = ds.getDiagnoseMenu();
            String diagnoseMenuCn = ds.getDiagnoseMenuCn();
            List<PathFromFunction> functions = ds.getFunctions();
            if (functions != null && functions.size() > 0) {
                for (PathFromFunction function : functions) {
                    String diagnoseFunction = function.getDiagnoseFunction();
                    String diagnoseFunctionCn = function.getDiagnoseFunctionCn();
                    List<DiagnosePathInfo> files = function.getFiles();
                    if (files != null && files.size() > 0) {
                        RouteDbManager.refreshActivePathVersion(diagnoseMenu, diagnoseMenuCn, diagnoseFunction, diagnoseFunctionCn, files);
                    }
                }
            }
        }
        handler.sendEmptyMessage(7);
    }

    /**
     * Runs on a background thread and builds one PathFromFunction per function menu that has
     * non-empty menu and function names, at least one active path version and a non-null route
     * menu list.
     */
    private void collectPathFunctions(String type) {
        List<DsHomeMenu> functionList = DsMenuDbManager.getFunctionList();
        ArrayList<PathFromFunction> pathList = new ArrayList<>();
        if (functionList.size() > 0) {
            for (DsHomeMenu dsHomeMenu : functionList) {
                String diagnoseFunction = dsHomeMenu.getDiagnoseFunction();
                String diagnoseMenu = dsHomeMenu.getDiagnoseMenu();
                if (TextUtils.isEmpty(diagnoseFunction) || TextUtils.isEmpty(diagnoseMenu)) {
                    continue;
                }
                List<ActivePathVersion> activePathVersions = RouteDbManager.getActivePathVersionList(diagnoseMenu, diagnoseFunction);
                List<RouteMenuTable> routeMenuByFunction = RouteDbManager.getAllRouteMenu(diagnoseMenu, diagnoseFunction);
                if (activePathVersions != null && activePathVersions.size() > 0 && routeMenuByFunction != null) {
                    PathFromFunction pathFromFunction = new PathFromFunction();
                    pathFromFunction.setDiagnoseMenu(diagnoseMenu);
                    // The display names come from the first version whose function name is
                    // non-empty; if none has one, they stay unset.
                    for (ActivePathVersion activePathVersion : activePathVersions) {
                        if (!TextUtils.isEmpty(activePathVersion.getFunctionCn())) {
                            pathFromFunction.setDiagnoseFunctionCn(activePathVersion.getFunctionCn());
                            pathFromFunction.setDiagnoseMenuCn(activePathVersion.getDiagnoseCn());
                            break;
                        }
                    }
                    pathFromFunction.setDiagnoseFunction(diagnoseFunction);
                    pathFromFunction.setAlreadyDownload(activePathVersions);
                    pathList.add(pathFromFunction);
                }
            }
        }
        // An empty result sends message 6, which shows a toast. Otherwise message 4 carries the
        // bundle straight into DetailFragment's arguments through openDetailFragment.
        if (pathList.size() == 0) {
            handler.sendEmptyMessage(6);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("setting_name", type);
            bundle.putParcelableArrayList("path_from_function_list", pathList);
            Message message = new Message();
            message.what = 4;
            message.setData(bundle);
            handler.sendMessage(message);
        }

    }

    /**
     * Both callbacks clear the dialog shown here. A result opens ResourceUpgradeFragment with
     * every function of every returned diagnose entry, combined into one list.
     */
    private void checkBaseDatabaseUpgrade(String settingName) {
        showMessageDialog("正在检查升级");
        new CheckActivePathVersion(this, new IActivePathCheckCallback() {
            @Override
            public void checkError(String msg) {
                clearWidgetState();
                ToastUtils.showToast(getContext(), msg);
            }

            @Override
            public void checkResult(List<PathFromDiagnose> dsList) {
                clearWidgetState();
                ArrayList<PathFromFunction> functions = null;
                if (dsList != null && dsList.size() > 0) {
                    functions = new ArrayList<>();
                    for (PathFromDiagnose ds : dsList) {
                        List<PathFromFunction> funcList = ds.getFunctions();
                        if (funcList != null && funcList.size() > 0) {
                            functions.addAll(funcList);
                        }
                    }
                    if (functions.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("setting_name", settingName);
                        bundle.putParcelableArrayList("path_from_function_list", functions);
                        ResourceUpgradeFragment fragment = newFragmentWithArgs(ResourceUpgradeFragment.class, bundle);
                        pushFragment(fragment, true);
                    }
                }
                // Covers both a null or empty dsList, where functions stays null, and entries
                // whose function lists were all empty.
                if (functions == null || functions.size() == 0) {
                    ToastUtils.showToast(getContext(), "无更新");
                }
            }
        }).autoCheckVersion();
    }


    /**
     * Checks the resource version of the menu at {@code index}, page by page; the result
     * is posted back to the handler to continue with the next page or menu.
     */
    private void checkResourceVersionAt(final int index, int pageNo, final ArrayList<DsResourceFromFunction> resultList) {
        // An index past the end of menuList, or a null menu, stops the whole check with a toast;
        // no further message is sent, so the chain ends here.
        if (menuList == null || menuList.size() <= index || menuList.get(index) == null) {
            clearWidgetState();
            ToastUtils.showToast(getContext(), "功能菜单不全，请联系运维配置");
            return;
        }
        DsHomeMenu dsHomeMenu = menuList.get(index);
        String diagnose = dsHomeMenu.getDiagnoseFunction();
        String diagnoseMenu = dsHomeMenu.getDiagnoseMenu();
        if (TextUtils.isEmpty(diagnose) || TextUtils.isEmpty(diagnoseMenu)) {
            // A menu without names is skipped: the check goes on with the next menu, or ends with
            // what it has found.
            Message message = handler.obtainMessage(index + 1 < menuList.size() ? 1 : 2, 0, index + 1);
            Bundle data = new Bundle();
            data.putParcelableArrayList("resource_from_function_list", resultList);
            message.setData(data);
            handler.sendMessage(message);
            return;
        }
        final CheckDsResourceVersion resourceVersion = new CheckDsResourceVersion(this, new IDsResourceVersionQueryCallback() {
            @Override
            public void resourceCheckError(String message) {
                // An error clears the dialog and sends no message, so the walk over the menus
                // stops at this menu.
                clearWidgetState();
                ToastUtils.showToast(getContext(), message);
            }

            @Override
            public void resourceCheckResult(int resultPage, int total, List<DsResourceFromDiagnose> dsFunctionList) {
                // Defaults to message 1. Pages that returned functions move on to the next menu at
                // page 0, or finish with message 2 after the last menu.
                Message message = handler.obtainMessage();
                Bundle data = new Bundle();
                message.what = 1;
                if (dsFunctionList != null && dsFunctionList.size() > 0) {
                    for (DsResourceFromDiagnose diagnose : dsFunctionList) {
                        if (diagnose == null) {
                            continue;
                        }
                        String menu = diagnose.getDiagnoseMenu();
                        String menuCn = diagnose.getDiagnoseMenuCn();
                        List<DsResourceFromFunction> functionList = diagnose.getFunctions();
                        if (functionList == null) {
                            continue;
                        }
                        for (DsResourceFromFunction function : functionList) {
                            function.setDiagnoseMenu(menu);
                            function.setDiagnoseMenuCn(menuCn);
                            function.setTotal(total);
                            function.setIndex(resultPage);
                            resultList.add(function);
                        }
                    }
                    // With 3 menus and index 1, this asks for menu 2 at page 0; at index 2 it
                    // switches to message 2.
                    if (index + 1 < menuList.size()) {
                        message.arg1 = 0;
                        message.arg2 = index + 1;
                    } else {
                        message.what = 2;
                    }
                } else {
                    // An empty page ends this menu once resultPage has reached total. For example,
                    // resultPage 1 of total 3 at pageNo 0 instead requests page 1 of the same
                    // menu.
                    if (resultPage >= total) {
                        if (index + 1 < menuList.size()) {
                            message.arg1 = 0;
                            message.arg2 = index + 1;
                        } else {
                            message.what = 2;
                        }
                    } else {
                        message.arg1 = pageNo + 1;
                        message.arg2 = index;
                    }
                }
                // The same resultList grows across every page and menu. Each message carries it so
                // that handleMessage can pass it to the next check or to startResourceUpgrade.
                data.putParcelableArrayList("resource_from_function_list", resultList);
                message.setData(data);
                handler.sendMessage(message);
            }
        });
        resourceVersion.checkUpdate(diagnoseMenu, diagnose, pageNo);
    }

    /**
     * Opens ResourceUpgradeFragment only for a non-empty list; null or empty lists get a toast
     * instead.
     */
    private void startResourceUpgrade(ArrayList<DsResourceFromFunction> resultList) {
        if (resultList != null && resultList.size() > 0) {
            Bundle bundle = new Bundle();
            bundle.putString("setting_name", "升级诊断程序");
            bundle.putParcelableArrayList("resource_from_function_list", resultList);
            ResourceUpgradeFragment upgradeFragment = newFragmentWithArgs(ResourceUpgradeFragment.class, bundle);
            pushFragment(upgradeFragment, true);
        } else {
            ToastUtils.showToast(getContext(), "诊断资源无更新");
        }
    }

    /**
     * The dialog stays up through the whole multi-message walk until an error, a missing menu or
     * message 2 clears it.
     */
    private void checkDiagnoseUpgrade() {
        showMessageDialog("正在检查诊断资源更新");
        runInBackground(this::loadFunctionMenus);
    }

    /**
     * menuList is assigned before the message is sent, so case 0 in the handler sees the freshly
     * loaded list.
     */
    private void loadFunctionMenus() {
        menuList = DsMenuDbManager.getFunctionList();
        handler.sendEmptyMessage(0);
    }

    /**
     * A non-null entity opens BrandFromVinFragment with it as an argument; null means the VIN
     * library has no update.
     */
    private void checkVinLibUpgrade() {
        showMessageDialog("正在检查VIN码库更新");
        CheckBrandFromVinVersion updateInstance = new CheckBrandFromVinVersion(this, new IBrandFromVinCheckCallback() {
            @Override
            public void checkError(String error) {
                clearWidgetState();
                ToastUtils.showToast(getContext(), error);
            }

            @Override
            public void checkResult(VinLibDownloadEntity entity) {
                clearWidgetState();
                if (entity != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("brand_from_vin_update_info", entity);
                    BrandFromVinFragment fragment = newFragmentWithArgs(BrandFromVinFragment.class, bundle);
                    pushFragment(fragment, true);
                } else {
                    ToastUtils.showToast(getContext(), "VIN码库无更新");
                }
            }
        });
        updateInstance.checkVinLibUpdate();
    }

    /**
     * Clears the loading dialog and passes the handler's bundle, with its setting name and list,
     * unchanged as the fragment's arguments.
     */
    private void openDetailFragment(Bundle bundle) {
        clearWidgetState();
        DetailFragment detailFragment = newFragmentWithArgs(DetailFragment.class, bundle);
        pushFragment(detailFragment, true);
    }

    private void loadPathFunctionsAsync(final String type) {
        runInBackground(() -> collectPathFunctions(type));
    }

    /**
     * Refreshes local path versions from the network before listing them. An error or an empty
     * reply skips the refresh and goes straight to message 7, so the locally stored paths are
     * still shown.
     */
    private void fetchAllVersionOnNet() {
        final CheckActivePathVersion activePathVersion = new CheckActivePathVersion(this, new IActivePathCheckCallback() {
            @Override
            public void checkError(String msg) {
                handler.sendEmptyMessage(7);
            }

            @Override
            public void checkResult(List<PathFromDiagnose> dsList) {
                if (dsList != null && dsList.size() > 0) {
                    refreshPathsInBackground(dsList);
                } else {
                    handler.sendEmptyMessage(7);
                }
            }
        });
        activePathVersion.getAllVersionOnNet();
    }

    private void loadDownloadedResourcesAsync(String settingName) {
        showMessageDialog("正在加载数据");
        runInBackground(() -> collectDownloadedResources(settingName));
    }

    /**
     * Runs on a background thread and gathers, for each function menu with non-empty names, the
     * resource versions already downloaded for it. Message 3 opens DetailFragment with them, and
     * message 5 reports that none exist.
     */
    private void collectDownloadedResources(String type) {

        List<DsHomeMenu> functionList = DsMenuDbManager.getFunctionList();
        ArrayList<DsResourceFromFunction> resourceList = new ArrayList<>();
        if (functionList.size() > 0) {
            DsResourceFromFunction resourceFromFunction;
            for (DsHomeMenu dsHomeMenu : functionList) {
                String diagnoseFunction = dsHomeMenu.getDiagnoseFunction();
                String diagnoseMenu = dsHomeMenu.getDiagnoseMenu();
                if (TextUtils.isEmpty(diagnoseFunction) || TextUtils.isEmpty(diagnoseMenu)) {
                    continue;
                }
                List<DsResourceVersion> dsResourceVersionList = DsResourceDbManager.getDsResourceVersionList(diagnoseMenu, diagnoseFunction);
                RouteDbManager.getAllRouteMenu(diagnoseMenu, diagnoseFunction);
                if (dsResourceVersionList != null && dsResourceVersionList.size() > 0) {
                    resourceFromFunction = new DsResourceFromFunction();
                    resourceFromFunction.setDiagnoseMenu(diagnoseMenu);
                    // As in collectPathFunctions, the first version with a non-empty function name
                    // supplies both display names.
                    for (DsResourceVersion resourceVersion : dsResourceVersionList) {
                        if (!TextUtils.isEmpty(resourceVersion.getFunctionCn())) {
                            resourceFromFunction.setDiagnoseFunctionCn(resourceVersion.getFunctionCn());
                            resourceFromFunction.setDiagnoseMenuCn(resourceVersion.getDiagnoseCn());
                            break;
                        }
                    }
                    resourceFromFunction.setDiagnoseFunction(diagnoseFunction);
                    resourceFromFunction.setAlreadyDownload(dsResourceVersionList);
                    resourceList.add(resourceFromFunction);
                }
            }
        }
        // The bundle's setting name is the tapped row's name, which reaches DetailFragment
        // unchanged through message 3.
        if (resourceList.size() == 0) {
            handler.sendEmptyMessage(5);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("setting_name", type);
            bundle.putParcelableArrayList("resource_from_function_list", resourceList);
            Message message = new Message();
            message.what = 3;
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

}
