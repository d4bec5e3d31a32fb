/*
 * Loads the vehicle menus for one country, filters and labels them from the local diagnosis
 * folders and the vehicle database, and shows them as a grid grouped by sort letter with a letter
 * side bar. lazyLoad reads the paths from the arguments and asks BleConnectPresenter to load the
 * menu XML. onLoadMenuXmlDataResult runs the result through matchVehicleMenu and the permission
 * rules, and updateBrandList sorts and groups it into displayMenus, the list the adapter draws.
 * Clicks either open the vehicle through showOnclickVehicleInterface or show a DownloadDialog,
 * whose callbacks (cancelDownload, downloadFinish, deleteFinish) update the same displayMenus; the
 * path also sets static AppConfig flags such as isVip, deviceId and isPadMode.
 */
package com.jallalor.mds.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.BaseFragment;
import com.jallalor.mds.widget.DownloadDialog;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.config.storage.ClickUtils;
import com.jallalor.mds.sdk.config.storage.VersionUtils;
import com.jallalor.mds.sdk.db.VehicleDataManager;
import com.jallalor.mds.sdk.vci.device.VciDeviceHelper;
import com.jallalor.mds.sdk.download.DownloadListener;
import com.jallalor.mds.sdk.eol.BleConnectPresenter;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.util.MenuCacheManager;
import com.jallalor.mds.sdk.util.MenuConfig;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.permission.PermissionManager;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.sort.MenuSortComparator;
import com.jallalor.mds.sdk.sort.SideBarIndexHelper;
import com.jallalor.mds.sdk.view.LoadMenuXmlPresenter;
import com.jallalor.mds.sdk.vin.bean.MatchVin.CountryBrandInfo;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.sort.WaveSideBar;
import com.jallalor.mds.adapter.ChooseBrandAdapter;
import com.jallalor.mds.utils.DiagnosisUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 车型选择
 */
public class VehicleSelectFragment extends BaseFragment implements LoadMenuXmlPresenter, DownloadListener, BaseRecyclerAdapter.OnItemEventListener {
    /**
     * Both paths come from the fragment arguments in lazyLoad; vehicle folders are resolved as
     * diagnosisPath plus a menu's path with backslashes turned into "/".
     */
    protected String loadMenuXmlPath;
    protected String diagnosisPath;
    public String country;
    /**
     * Set in initView; lazyLoad does nothing until it is true and the base class's isVisible is
     * also true.
     */
    private boolean isPrepared;
    private String basePath;//下载车型时用于显示
    /**
     * 本地所有车型列表
     */
    protected List<VehicleMenu> allMenus;
    /**
     * 显示的车型列表
     */
    protected List<VehicleMenu> displayMenus;
    protected BleConnectPresenter menuXmlPresenter;
    private WaveSideBar sideBar;
    protected RecyclerView recyclerView;
    protected ChooseBrandAdapter brandAdapter;
    private IntentTitleLeader titleLeader;
    private Map<Integer, String> leaderMap;
    DownloadDialog downloadDialog;
    protected String functionName;
    /**
     * 点击菜单选中项记录
     */
    private int selectedIndex = -1;

    private VciDevice vciDevice;

    /**
     * False when no user is logged in, which makes onLoadMenuXmlDataResult grant every vehicle
     * instead of consulting PermissionManager.
     */
    private boolean checkPermission = true;
    /**
     * Read from the arguments; in pad mode its first brand picks the vehicle to open automatically
     * in updateBrandListManualOrIntelligent.
     */
    private MatchPathInfo matchPathInfo = null;

    /**
     * Column count of the grid and the row width that addEmptyItem pads each letter group to;
     * initView sets it to 3 before the layout manager is built.
     */
    private int spanCount = 6;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        // Cleared on every view creation; showOnClickVehicle sets it again for the chosen vehicle.
        AppConfig.isVip = false;
        View view = inflater.inflate(R.layout.include_viewpager_new, container, false);
        initView(view);
        return view;
    }

    protected void initView(View view) {
        // Detaches the view from any previous parent so it can be returned from initView and
        // attached again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        spanCount = 3;
        isPrepared = true;
        // The lists must exist before initRecyclerView, because the adapter is handed this
        // displayMenus instance; later code only clears and refills it, and replacing the object
        // would disconnect the adapter.
        displayMenus = new ArrayList<>();
        allMenus = new ArrayList<>();
        titleLeader = new IntentTitleLeader();
        leaderMap = new HashMap<>();
        titleLeader.setTitleString(country);
        initRecyclerView(view);
        // With a logged-in user the VCI device is read for permission checks; without one, every
        // vehicle is treated as permitted.
        if (C90Application.getInstance().getLoginUser() != null) {
            vciDevice = VciDeviceHelper.getVciDevice(mSharedFileUtils);
        } else {
            checkPermission = false;
        }
        // lazyLoad uses brandAdapter, so it must come after initRecyclerView.
        lazyLoad();
        initSideBar(view);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public void setListener() {

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    protected void lazyLoad() {
        // Skips loading until the view is built and the fragment is visible.
        if (!isPrepared || !isVisible) {
            return;
        }
        Bundle bundle = getArguments();

        loadMenuXmlPath = bundle.getString("LoadMenuXmlPath");
        diagnosisPath = bundle.getString("DiagnosisProgramPath");        //诊断文件路径
        country = bundle.getString("country");
        functionName = bundle.getString("FunctionName");                 //功能名
        matchPathInfo = bundle.getParcelable("match_path_info");
        // Drops the last four characters, removing a trailing "All/"; for example ".../Car/All/"
        // becomes ".../Car/".
        if (diagnosisPath.contains("All/")) {
            diagnosisPath = diagnosisPath.substring(0, diagnosisPath.length() - 4);
        }
        if (loadMenuXmlPath.contains("All/")) {
            basePath = loadMenuXmlPath.substring(0, loadMenuXmlPath.length() - 4);
        } else {
            basePath = loadMenuXmlPath;
        }

        // basePath must start with AppDirectories.rootDir; cutting that prefix leaves the
        // relative path that the download dialog receives.
        basePath = basePath.substring(AppDirectories.rootDir.length()); //相对路径
        // Cleared before reloading so the old list is not shown next to the new result.
        displayMenus.clear();
        brandAdapter.setMenuPath(loadMenuXmlPath);
        // This fragment is the presenter's callback, so loadMenuXml leads to showMenuLoading and
        // onLoadMenuXmlDataResult.
        menuXmlPresenter = new BleConnectPresenter(getContext(), this);
        loadMenuXml();


    }


    @Override
    public void showMenuLoading() {
        LoadingDialog.show(getActivity(), getString(R.string.wait_hint), false, false, null);
    }


    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> menuList) {
        // A null list still continues: matchVehicleMenu returns an empty list, so the grid is
        // cleared.
        if (menuList == null) {
            LoadingDialog.dismiss();
        }
        allMenus.clear();
        allMenus.addAll(matchVehicleMenu(menuList));
        String permission = mSharedFileUtils.getPermissionsJson();
        // No stored permissions, or an empty JSON array, means every vehicle is permitted and none
        // is a padding item.
        if (!TextUtils.isEmpty(permission) && !permission.equals("[]")) {
            if (checkPermission) {
                // Only vehicles whose vehicle number is in the device's permitted list get their
                // permission flag set here.
                updateVehiclePermission();
            } else {
                for (int i = 0; i < allMenus.size(); i++) {
                    allMenus.get(i).setHavePermission(true);
                    allMenus.get(i).setEmpty(false);
                }
            }
        } else {
            for (int i = 0; i < allMenus.size(); i++) {
                allMenus.get(i).setHavePermission(true);
                allMenus.get(i).setEmpty(false);
            }
        }
        updateBrandList();
    }


    /**
     * Keeps the menus that are visible for the current country and, when the database returns a
     * list, only those whose Chinese caption matches a stored brand. Each kept menu gets a life
     * cycle, a local version, database flags and a newDownLoad flag from comparing versions.
     */
    protected List<VehicleMenu> matchVehicleMenu(List<VehicleMenu> menuList) {
        List<VehicleData> vehicleList = null;

        // The OBD check menu title is looked up in the database under the label "安车检测" instead of
        // its display text.
        if (TextUtils.equals(getString(R.string.str_obd_check_scan_menu_title), AppConfig.diagnosisLabel)) {
            vehicleList = VehicleDataManager.getInstance().queryVehicleData("安车检测");
        } else {
            vehicleList = VehicleDataManager.getInstance().queryVehicleData(AppConfig.diagnosisLabel);
        }

        List<VehicleMenu> matchedMenus = new ArrayList<>();

        if (menuList == null) {
            return matchedMenus;
        }

        for (int i = 0; i < menuList.size(); i++) {
            VehicleMenu menu = menuList.get(i);
            // With country "全部" every menu is kept; otherwise menus whose display value is "false"
            // are dropped.
            if (country.equals("全部") || !menu.getDisplay().equals("false")) {
                String menuPath = menu.getPath().replace("\\", "/");
                // A life_cycle.txt in the vehicle folder marks it 0, which showOnClickVehicle
                // shows with the test-version suffix; without the file it is 1.
                File file = new File(diagnosisPath + File.separator + menuPath + File.separator + "life_cycle.txt");
                if (file.exists()) {
                    menu.setLifeCycle(0);
                } else {
                    menu.setLifeCycle(1);
                }

                file = new File(diagnosisPath + File.separator + menuPath + File.separator + "Car_Type_Num.txt");
                String version = "";

                // Defaults to needing a download; a database match below may clear it, and a menu
                // with no database list keeps it.
                menu.setNewDownLoad(true);
                if (file.exists()) {
                    List<String> strings = MenuConfig.readLines(file);
                    // The local version is the third comma field of the first line, so a first
                    // line "a,b,V1.02" gives "V1.02"; if the file is absent the version stays "".
                    version = strings.get(0).split(",")[2];
                    menu.setVersion(version);
                }

                // The first brand match wins: its flags are copied, newDownLoad follows
                // VersionUtils.isNewer for the local version against the database max version, and
                // the menu is added once.
                if (vehicleList != null) {
                    for (int j = 0; j < vehicleList.size(); j++) {
                        VehicleData vehicleData = vehicleList.get(j);
                        if (menu.getCaptionStrTable().getStrChinese().equals(vehicleData.getVehicleBrand())) {
                            menu.setFlag(String.valueOf(vehicleData.getSmartormanual()));
                            menu.setIsupdate(vehicleData.getIsUpdate());
                            menu.setVehicleNum(vehicleData.getVehiclenum());
                            //更新车型

                            if (VersionUtils.isNewer(version, vehicleData.getMaxver())) {
                                menu.setNewDownLoad(true);
                            } else {
                                menu.setNewDownLoad(false);
                            }


                            matchedMenus.add(menu);
                            break;
                        }
                    }
                } else {
                    // Without database data every visible menu is kept as it is.
                    matchedMenus.add(menu);
                }
            }
        }
        return matchedMenus;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so search messages are received only while
        // the fragment is started.
        EventBus.getDefault().register(this);

    }

    /**
     * Message what 11 carries search text in obj; displayMenus becomes the menus from allMenus
     * whose caption contains it, and the side bar is rebuilt from the letters present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message event) {
        switch (event.what) {
            case 11:
                if (isVisible()) {
                    String searchText = event.obj.toString();
                    displayMenus.clear();
                    for (VehicleMenu vehicleMenu : allMenus) {
                        if (vehicleMenu.getCaption().contains(searchText)) {
                            displayMenus.add(vehicleMenu);
                        }
                    }
                    // Each sort letter is taken once, in the order the matching menus appear.
                    ArrayList<String> strings = new ArrayList<>();
                    for (VehicleMenu vehicleMenu : displayMenus) {
                        if (!strings.contains(vehicleMenu.getSortLetter())) {
                            strings.add(vehicleMenu.getSortLetter());
                        }
                    }
                    String[] indexItems = SideBarIndexHelper.toIndexArray(strings);
                    sideBar.setIndexItems(indexItems);
                    brandAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    /**
     * 刷新车型数据
     */
    protected void loadMenuXml() {
        // The two boolean arguments are fixed for this screen; the result arrives in
        // onLoadMenuXmlDataResult.
        menuXmlPresenter.loadMenuXml(loadMenuXmlPath, diagnosisPath, false, true);
    }

    /**
     * 生成recyclerView
     */
    protected void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // Uses spanCount, which initView has set to 3 before calling this method.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = 5;
                outRect.right = 5;
                outRect.top = 0;
                outRect.bottom = 0;
            }
        });
        // The adapter keeps the displayMenus list given here, so later changes to it appear after
        // notifyDataSetChanged.
        brandAdapter = new ChooseBrandAdapter(context, displayMenus, loadMenuXmlPath, R.layout.adapter_listview_choosebrand_new, false, true);

        recyclerView.setAdapter(brandAdapter);
        brandAdapter.setItemEventListener(this);
    }


    /**
     * 点击车种项目进入故障树
     */
    protected void sortListViewOnItemClick(int position) {
        try {
            // An empty list or negative position does nothing.
            if (displayMenus == null || displayMenus.size() == 0 || position < 0) {
                return;
            }

            brandAdapter.setSelection(position);
            brandAdapter.notifyDataSetChanged();

            // Backslashes turn into "/" as in matchVehicleMenu, so the same files are found.
            String subPath = displayMenus.get(position).getPath().replace("\\", "/");
            // AppConfig.deviceId is set to the vehicle folder with a trailing separator before any
            // dialog or opening step.
            AppConfig.deviceId = diagnosisPath + subPath + File.separator;
            File file = new File(diagnosisPath + subPath + File.separator + "Car_Type_Num.txt");
            selectedIndex = position;

            String version = "";
            // Cached menus open at once without checking files or versions.
            if (MenuCacheManager.getInstance().isCached(diagnosisPath + subPath + File.separator)) {
                showOnClickVehicle(position, diagnosisPath + subPath + File.separator);
            } else {
                // A present Car_Type_Num.txt means the vehicle is installed: a pending update
                // shows the download dialog with the no-update message, otherwise the vehicle
                // opens.
                if (file.exists()) {
                    List<String> strings = MenuConfig.readLines(file);
                    version = strings.get(0).split(",")[2];
                    if (displayMenus.get(position).isNewDownLoad()) {
                        String path = basePath + displayMenus.get(position).getPath();
                        showDownloadDialog(displayMenus.get(position).getDisplayStr(), false, getString(R.string.str_alert_info_vehicle_noupdate), path);
                    } else {
                        showOnClickVehicle(position, diagnosisPath + subPath + File.separator);
                    }
                } else {
                    // Not installed: selectedIndex is reset to -1 so cancelling the download
                    // dialog opens nothing, and the dialog offers a download.
                    if (!file.exists()) {
                        //弹出框提示要不要下载
                        selectedIndex = -1;
                        String path = basePath + displayMenus.get(position).getPath();
                        showDownloadDialog(displayMenus.get(position).getDisplayStr(), false, getString(R.string.str_alert_info_vehicle_nodownload), path);
                        return;
                    }
                    //弹出框提示要不要下载
                    selectedIndex = -1;
                    String path = basePath + displayMenus.get(position).getPath();
                    showDownloadDialog(displayMenus.get(position).getDisplayStr(), false, getString(R.string.str_alert_info_vehicle_nodownload), path);

                }
            }
        } catch (Exception e) {
            // Any failure, such as a Car_Type_Num.txt first line with fewer than three comma
            // fields, ends the click after printing the stack trace.
            e.printStackTrace();
        }
    }


    /**
     * Opens a vehicle: sets the static VIP flag, deletes Scan_Info.txt, rebuilds the title leader
     * map and hands the menu and its folder to showOnclickVehicleInterface. deviceIdPath must end
     * with a separator, since file names are appended directly.
     */
    private void showOnClickVehicle(int position, String deviceIdPath) {
        showMenuLoading();
        // AppConfig.isVip is true only when Volk.txt exists in the vehicle folder.
        File DkVin = new File(deviceIdPath + "Volk.txt");
        if (DkVin.exists()) {
            AppConfig.isVip = true;
        } else {
            AppConfig.isVip = false;
        }

        // Any Scan_Info.txt from an earlier session is deleted before opening.
        File vinFile = new File(deviceIdPath + "Scan_Info.txt");
        if (vinFile.exists()) {
            vinFile.delete();
        }

        if (leaderMap == null) {
            leaderMap = new HashMap<>();
        }
        // The shared MenuConfig.menuMap is cleared and restarted with the function title, so the
        // leader map holds only this function and the chosen vehicle.
        leaderMap.clear();
        MenuConfig.menuMap.clear();
        // Both "安车检测" and "ANCHE" use the OBD check menu title as the function entry.
        if (TextUtils.equals("安车检测", functionName) || TextUtils.equals("ANCHE", functionName)) {
            MenuConfig.menuMap = DiagnosisUtils.withEntry(MenuConfig.menuMap, getString(R.string.str_obd_check_scan_menu_title));
        } else {
            MenuConfig.menuMap = DiagnosisUtils.withEntry(MenuConfig.menuMap, functionName);
        }
        leaderMap.putAll(MenuConfig.menuMap);

        // The vehicle entry is caption "==" version, for example "Audi==V1.02", with the
        // test-version text appended when lifeCycle is 0.
        if (displayMenus.get(position).getLifeCycle() == 0) {
            leaderMap = DiagnosisUtils.withEntry(leaderMap, displayMenus.get(position).getCaption() + "==" + displayMenus.get(position).getVersion() + getString(R.string.test_version));
        } else {
            leaderMap = DiagnosisUtils.withEntry(leaderMap, displayMenus.get(position).getCaption() + "==" + displayMenus.get(position).getVersion());
        }
        titleLeader.setMapLeader(leaderMap);
        titleLeader.setTitleString(country);

        // The caller gets the updated leader map first, then the menu, title leader and folder.
        showOnclickVehicleInterface.updateTitleLeader(leaderMap);
        showOnclickVehicleInterface.showOnclickVehicle(displayMenus.get(position), titleLeader, deviceIdPath);
    }


    private void showDownloadDialog(String displayString, boolean overwrite, String messageStr, String path) {

        // Closes the loading dialog that may have been shown before the dialog appears.
        LoadingDialog.dismiss();
        // Only the overwrite dialog receives selectedIndex; the normal dialog gets an empty string
        // in its place.
        if (overwrite) {
            downloadDialog = new DownloadDialog(getActivity(), displayString, overwrite, messageStr, path, functionName, selectedIndex);
        } else {
            downloadDialog = new DownloadDialog(getActivity(), displayString, "", messageStr, path, functionName);
        }

        // The fragment receives the dialog's results through cancelDownload, downloadFinish and
        // deleteFinish; the dialog cannot be dismissed by cancelling.
        downloadDialog.setDownloadListener(this);
        downloadDialog.setCancelable(false);
        downloadDialog.show();
    }


    /**
     * @Description 侧边滚动
     */
    private void initSideBar(View view) {
        sideBar = view.findViewById(R.id.sidrbar);
        sideBar.setIndexItems();
        // Side bar touches, including the release flagged by up, go to
        // sideBarOnTouchingLetterChanged.
        sideBar.setOnSelectIndexItemListener(new WaveSideBar.OnIndexSelectListener() {
            @Override
            public void onSelectIndexItem(String index, boolean up) {
                sideBarOnTouchingLetterChanged(index, up);
            }
        });
    }


    /**
     * The adapter is put into its default mode before the list is rebuilt.
     */
    protected void updateBrandList() {
        brandAdapter.setDefault(true);
        updateBrandListManualOrIntelligent();
    }


    /**
     * Rebuilds displayMenus from allMenus, refreshes the side bar index, and either opens a brand
     * chosen from matchPathInfo or just refreshes the grid.
     */
    public void updateBrandListManualOrIntelligent() {

        List<VehicleMenu> tempMenuList = new ArrayList<>();
        if (displayMenus != null) {
            displayMenus.clear();
        }
        List<VehicleMenu> vehicleMenuList = allMenus;
        // allMenus is sorted in place, so its order changes for later use in search and side bar
        // release.
        SideBarIndexHelper.sortMenus(vehicleMenuList);
        tempMenuList.addAll(vehicleMenuList);
        // Grouping works on a copy, then the copy fills displayMenus.
        SideBarIndexHelper.groupMenus(tempMenuList);
        displayMenus.addAll(tempMenuList);
        ArrayList<String> strings = new ArrayList<>();
        for (VehicleMenu vehicleMenu : displayMenus) {
            if (!strings.contains(vehicleMenu.getSortLetter())) {
                strings.add(vehicleMenu.getSortLetter());
            }
        }
        String[] indexItems = SideBarIndexHelper.toIndexArray(strings);
        sideBar.setIndexItems(indexItems);
        int i = -1;
        boolean isMatch = false;
        // Automatic selection happens only in pad mode and only with a non-empty brand list; the
        // first CountryBrandInfo is compared with each menu's English caption.
        if (matchPathInfo != null && matchPathInfo.getCountryAndBrandInfoList() != null && matchPathInfo.getCountryAndBrandInfoList().size() != 0 && AppConfig.isPadMode) {
            CountryBrandInfo countryBrandInfo = matchPathInfo.getCountryAndBrandInfoList().get(0);

            for (VehicleMenu menu : displayMenus) {
                i++;
                if (menu.getCaptionStrTable().getStrEnglish().equals(countryBrandInfo.getBrand())) {
                    isMatch = true;
                    break;
                }
            }
        }
        // On a match, i is the index of the first matching menu and that menu is clicked;
        // otherwise the loading dialog is closed and the grid refreshed.
        if (i != -1 && isMatch) {
            sortListViewOnItemClick(i);
        } else if (!isMatch) {
            LoadingDialog.dismiss();
            if (brandAdapter != null) {
                brandAdapter.setDefault(true);
            }
            brandAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Needs vciDevice; with no device or an empty permitted list nothing is changed, so menus keep
     * their existing permission flag.
     */
    protected void updateVehiclePermission() {
        if (vciDevice == null) {
            return;
        }
        List<String> permissionList = PermissionManager.getInstance().getPermittedVehicles(vciDevice.getVcisn());
        if (permissionList.size() == 0 || vciDevice == null) {
            return;
        }
        // A menu is marked permitted when its vehicle number equals any entry in the permitted
        // list.
        for (int i = 0; i < allMenus.size(); i++) {
            String veh = allMenus.get(i).getVehicleNum();
            for (int j = 0; j < permissionList.size(); j++) {
                if (veh.equals(permissionList.get(j))) {
                    allMenus.get(i).setHavePermission(true);
                    break;
                }
            }
        }
    }


    /**
     * Recyclerview item的Click监听
     *
     * @param position onItemClick位置
     */
    @Override
    public void onItemClick(View view, int position) {
        // The click goes ahead only when ClickUtils.checkClick returns 1 for the parent view and
        // 400.
        if (ClickUtils.checkClick(view.getParent(), 400) != 1) {
            return;
        }

        // Padding items added by addEmptyItem are ignored.
        if (displayMenus.get(position).isEmpty()) {
            return;
        }

        sortListViewOnItemClick(position);
    }

    /**
     * Recyclerview item的LongClick 监听
     *
     * @param position onItemLongClick位置
     * @return 始终为 false
     */
    @Override
    public boolean onItemLongClick(View view, int position) {
        // Padding items are ignored; the method always returns false whether the press is handled
        // or not.
        if (displayMenus.get(position).isEmpty()) {
            return false;
        }

        handleItemLongPress(position);

        return false;
    }

    /**
     * 处理item的Click长按点击
     */
    protected void handleItemLongPress(int position) {
        // Like a click, but an installed vehicle that is not cached gets the overwrite dialog with
        // the redownload message, and selectedIndex is kept so cancelling opens that vehicle.
        if (displayMenus == null || displayMenus.size() == 0 || position < 0) {
            return;
        }

        brandAdapter.setSelection(position);
        brandAdapter.notifyDataSetChanged();

        String subPath = displayMenus.get(position).getPath().replace("\\", "/");
        AppConfig.deviceId = diagnosisPath + subPath + File.separator;
        File file = new File(diagnosisPath + subPath + File.separator + "Car_Type_Num.txt");
        selectedIndex = position;
        if (MenuCacheManager.getInstance().isCached(diagnosisPath + subPath + File.separator)) {
            showOnClickVehicle(position, diagnosisPath + subPath + File.separator);
        } else {
            if (file.exists()) {
                String path = basePath + displayMenus.get(position).getPath();
                showDownloadDialog(displayMenus.get(position).getDisplayStr(), true, getString(R.string.str_alert_info_vehicle_redownload), path);
            } else {
                // 弹出框提示要不要下载
                selectedIndex = -1;
                // Not installed: selectedIndex is reset and a normal download is offered.
                String path = basePath + displayMenus.get(position).getPath();
                showDownloadDialog(displayMenus.get(position).getDisplayStr(), false, getString(R.string.str_alert_info_vehicle_nodownload), path);

            }
        }
    }

    /**
     * 侧滑事件
     */
    protected void sideBarOnTouchingLetterChanged(String text, boolean up) {

        // On release the full grouped list from allMenus replaces any search result, and the grid
        // scrolls to the top.
        if (up) {
            displayMenus.clear();
            List<VehicleMenu> vehicleMenuList = allMenus;
            SideBarIndexHelper.groupMenus(vehicleMenuList);
            displayMenus.addAll(vehicleMenuList);
            brandAdapter.setDefault(true);
            brandAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        } else {
            // While touching, groups are padded, sorted and the adapter leaves default mode, then
            // the grid scrolls to the section for the first character of the index; -1 leaves the
            // scroll unchanged.
            addEmptyItem();
            Collections.sort(displayMenus, new MenuSortComparator());
            brandAdapter.setDefault(false);
            brandAdapter.notifyDataSetChanged();
            int position = brandAdapter.getPositionForSection(text.charAt(0));
            if (position != -1) {
                recyclerView.scrollToPosition(position);
            }

        }
    }

    /**
     * Pads each sort-letter group with empty placeholder menus so it fills whole rows of
     * spanCount. With spanCount 3, a group of 4 gets 2 placeholders (4 % 3 = 1, 3 - 1 = 2) and a
     * group of 3 gets none.
     */
    private void addEmptyItem() {
        // When displayMenus already has more entries than allMenus, as after padding the full
        // list, nothing more is added.
        if (allMenus == null || allMenus.size() == 0 || !(allMenus.size() >= displayMenus.size())) {
            return;
        }
        List<String> listStr = new ArrayList<>();
        for (VehicleMenu menu : displayMenus) {
            listStr.add(menu.getSortLetter());
        }

        // Counts the items per sort letter; duplicate letters overwrite the same key with the same
        // count.
        Map<String, Integer> map = new HashMap<>();
        for (String str : listStr) {
            int count = Collections.frequency(listStr, str);
            map.put(str, count);
        }
        for (String key : map.keySet()) {
            int count = map.get(key);
            int mode = count % spanCount;
            if (mode <= 0) {
                continue;
            }
            // Each placeholder has only the letter and the empty flag, which the click handlers
            // use to ignore it.
            for (int i = 0; i < spanCount - mode; i++) {
                VehicleMenu menu = new VehicleMenu();
                menu.setSortLetter(key);
                menu.setEmpty(true);
                displayMenus.add(menu);
            }
        }
    }

    @Override
    public void cancelDownload() {
        // -1 means the dialog was for a vehicle that is not installed, so cancelling opens
        // nothing.
        if (selectedIndex != -1) {
            String path = diagnosisPath + displayMenus.get(selectedIndex).getPath() + File.separator;
            File file = new File(path + "Car_Type_Num.txt");
            // In pad mode, a vehicle without Car_Type_Num.txt switches pad mode off before it is
            // opened.
            if (AppConfig.isPadMode && !file.exists()) {
                AppConfig.isPadMode = false;
            }
            showOnClickVehicle(selectedIndex, path);
        }
    }


    @Override
    public void downloadFinish(VehicleData vehicleData) {
        // Updates the first display menu whose Chinese caption matches the downloaded brand,
        // skipping entries with no caption table.
        int index = -1;
        for (int i = 0; i < displayMenus.size(); i++) {
            if (displayMenus.get(i).getCaptionStrTable() == null || !displayMenus.get(i).getCaptionStrTable().getStrChinese().equals(vehicleData.getVehicleBrand())) {
                continue;
            }

            index = i;
            // With newDownLoad cleared, clicking the menu again no longer offers the update.
            displayMenus.get(i).setVersion(vehicleData.getMaxver());     //刷新进去就不用更新
            displayMenus.get(i).setNewDownLoad(false);
            displayMenus.get(i).setLifeCycle(vehicleData.getLifecycle());
            break;
        }

        // The vehicle opens automatically only while the fragment is resumed; otherwise only the
        // grid is refreshed.
        if (index != -1 && isResumed()) {
            sortListViewOnItemClick(index);
        }
        brandAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteFinish(int index) {
        // index refers to displayMenus; the menu returns to the not-downloaded state: no version,
        // download needed, life cycle 1.
        displayMenus.get(index).setVersion(null);//删除之后，设置版本为空
        displayMenus.get(index).setNewDownLoad(true);
        displayMenus.get(index).setLifeCycle(1);
        brandAdapter.notifyDataSetChanged();
    }
}
