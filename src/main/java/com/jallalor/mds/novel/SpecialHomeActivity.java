/*
 * Shows a grid of vehicle menus for the one vehicle group found under the app's root directory,
 * and opens the diagnosis screen for a tapped entry. On each resume, loadMenuData works out the
 * group's paths, then refreshLocalPrograms builds a new download presenter and starts a download
 * from the vehicle root path. Menu results arrive in onLoadMenuXmlDataResult, which filters
 * entries against stored vehicle data and permission lists, takes the first entry's children as
 * grid items, and may start a second download pass before drawing. A tap records its index and
 * runs openVehicleMenu, which either launches VehicleRightActivity or shows a notice dialog;
 * downloadFinish reruns it for the last tapped index.
 */
package com.jallalor.mds.novel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.adapter.decoration.SpaceItemDecoration;
import com.jallalor.mds.dialog.NoticeDialog;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.config.storage.ClickUtils;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.config.storage.VersionChecker;
import com.jallalor.mds.sdk.db.VehicleDataManager;
import com.jallalor.mds.sdk.download.DownloadListener;
import com.jallalor.mds.sdk.eol.BleConnectPresenter;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.permission.PermissionManager;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.util.MenuCacheManager;
import com.jallalor.mds.sdk.util.MenuConfig;
import com.jallalor.mds.sdk.vci.device.VciDeviceHelper;
import com.jallalor.mds.sdk.view.VehicleMenuView;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.Vehicle;
import com.jallalor.mds.sdk.xml.model.VehicleGroup;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.utils.DiagnosisUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialHomeActivity extends HomeActivity implements VehicleMenuView, DownloadListener {
    /**
     * The list the adapter draws; it is refilled from allMenus only when a load pass ends with
     * menuLoaded false.
     */
    private List<VehicleMenu> displayMenus = new ArrayList<>();
    private VehicleMenuAdapter menuAdapter;
    /**
     * Stays -1 until the first tap, and downloadFinish does nothing while it is -1.
     */
    private int selectedIndex = -1;
    private String displayTitle;
    private String baseDiagnosisPath;
    private List<VehicleMenu> allMenus = new ArrayList<>();
    /**
     * Set true by the first pass of onLoadMenuXmlDataResult so the next result takes the
     * second-pass branch; refreshLocalPrograms and the second pass reset it.
     */
    private boolean menuLoaded = false;
    /**
     * Path of the first filtered menu; it is copied onto every child and appended to
     * mDiagnosisProgramPath to find the vehicle's program directory.
     */
    private String selectedPath = null;
    private String vehicleRootPath;
    /**
     * Grid column count; it starts at 2 and is later set from the item count, capped at 5.
     */
    private int spanCount = 2;
    private NoticeDialog noticeDialog;
    private IntentTitleLeader titleLeader;
    private Map<Integer, String> titleMap;
    private VehicleMenu selectedMenu;
    private VehicleGroup currentGroup;
    private String relativePath;
    private String vehicleDirPath;
    private BleConnectPresenter downloadManager;
    private HomeBottomBar bottomBar;

    /**
     * Grants permission to each menu whose vehicle number is in the list permitted for the
     * connected device's serial. It never revokes, and it returns unchanged when there is no
     * device or the list is empty.
     */
    private void applyDevicePermissions(List<VehicleMenu> menuList) {
        VciDevice vciDevice = VciDeviceHelper.getVciDevice(mSharedFileUtils);
        if (vciDevice == null) return;
        List<String> vehicleNums = PermissionManager.getInstance().getPermittedVehicles(vciDevice.getVcisn());
        if (vehicleNums.size() == 0) return;
        for (int j = 0; j < menuList.size(); j++) {
            String vehicleNum = menuList.get(j).getVehicleNum();
            for (int k = 0; k < vehicleNums.size(); k++) {
                if (vehicleNum.equals(vehicleNums.get(k))) {
                    menuList.get(j).setHavePermission(true);
                    break;
                }
            }
        }
    }

    /**
     * Uses the first route table entry whose English brand matches the menu path or whose image
     * name matches the icon, ignoring case; routeMenu is put as null when none matches.
     * isSpecialMode is sent under "function_type".
     */
    private void startVehicleActivity(VehicleMenu menu, IntentTitleLeader titleLeader, String newCarPath, String dirPath, String funcType, String displayTitle, int selectItem, boolean isSpecialMode) {
        List<RouteMenuTable> routeMenuTables = VinUtils.getRouteMenus();
        String path = menu.getPath();
        String icon = menu.getIcon();
        RouteMenuTable routeMenuTable = null;
        if (routeMenuTables != null && routeMenuTables.size() > 0) {
            for (RouteMenuTable menuTable : routeMenuTables) {
                if (menuTable.getEnBrand().equalsIgnoreCase(path)
                        || menuTable.getImgName().equalsIgnoreCase(icon)) {
                    routeMenuTable = menuTable;
                    break;
                }
            }
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("vehicle_menu", menu);
        bundle.putString("DiagnosisProgramPath", newCarPath);
        bundle.putString("BaseDiagnosisProgramPath", dirPath);
        bundle.putSerializable("titleLeader", titleLeader);
        bundle.putString("CountryName", displayTitle);
        bundle.putInt("select_item", selectItem);
        bundle.putParcelable("routeMenu", routeMenuTable);
        bundle.putBoolean("function_type", isSpecialMode);
        bundle.putInt("VEHICLE_IDENTIFY", 1001);
        intent.putExtras(bundle);
        startActivity(intent, VehicleRightActivity.class);
    }

    /**
     * Builds the title map first: it clears the global MenuConfig.menuMap, adds displayTitle,
     * copies that into titleMap and appends "caption==version". If the tapped item's version is
     * empty, selectedMenu's version is used, so caption "A" with an empty version and a
     * selectedMenu version of "V1.0" gives "A==V1.0".
     */
    private void openVehicleMenu(int index) {
        titleLeader = new IntentTitleLeader();
        titleMap = new HashMap<>();
        MenuConfig.menuMap.clear();
        MenuConfig.menuMap = DiagnosisUtils.appendMapEntry(MenuConfig.menuMap, displayTitle);
        this.titleMap.putAll(MenuConfig.menuMap);
        String version = menuAdapter.getDatas().get(index).getVersion();
        if (TextUtils.isEmpty(version)) {
            version = selectedMenu.getVersion();
        }
        this.titleMap = DiagnosisUtils.appendMapEntry(this.titleMap,
                menuAdapter.getDatas().get(index).getCaption() + "==" + version);

        titleLeader.setMapLeader(this.titleMap);
        titleLeader.setTitleString(displayTitle);

        try {
            // relativePath is vehicleRootPath with the rootDir prefix removed. It forms the path
            // passed to the notice dialog.
            relativePath = vehicleRootPath.substring(AppDirectories.rootDir.length(), this.vehicleRootPath.length());
            String vehicleName = menuAdapter.getDatas().get(index).getCaption();
            this.vehicleDirPath = mDiagnosisProgramPath + selectedPath + File.separator;
            // Set before any branch, so the global holds this vehicle directory even when a dialog
            // is shown instead of a launch.
            AppConfig.deviceId = this.vehicleDirPath;
            File configFile = new File(vehicleDirPath + "Car_Type_Num.txt");
            // A cached directory launches right away without reading the version file. In every
            // caller, selectedIndex equals index, because onItemClick assigns it first and
            // downloadFinish passes it.
            if (MenuCacheManager.getInstance().hasDirectory(vehicleDirPath)) {
                startVehicleActivity(menuAdapter.getDatas().get(index),
                        titleLeader,
                        vehicleDirPath,
                        baseDiagnosisPath,
                        AppConfig.currentMode,
                        displayTitle,
                        selectedIndex,
                        true);
            } else {
                if (configFile.exists()) {
                    // Reads the first entry of the version file, splits it on commas and takes the
                    // third field as the local version. An entry with fewer than three fields
                    // throws, which the catch below swallows, leaving the screen unchanged.
                    boolean hasUpdate = VersionChecker.isNewerVersion(((String) MenuConfig.readMenuConfig(configFile).get(0)).split(",")[2],
                            VersionChecker.getMenuVersion(selectedMenu));
                    // The notice replaces the launch only when VersionChecker reports an update
                    // and the menu's isupdate value is 2; any other combination launches.
                    if (hasUpdate && selectedMenu.getIsupdate() == 2) {
                        String programPath = relativePath + File.separator + selectedPath;
                        showAlertDialog(vehicleName,
                                getString(R.string.str_alert_info_vehicle_notitle),
                                getString(R.string.str_alert_info_vehicle_noupdate),
                                programPath);
                    } else {
                        startVehicleActivity(
                                menuAdapter.getDatas().get(index),
                                titleLeader,
                                vehicleDirPath,
                                baseDiagnosisPath,
                                AppConfig.currentMode,
                                displayTitle,
                                index,
                                true);
                    }
                } else {
                    // 不存在，请升级更新
                    if (!configFile.exists()) {
                        String programPath = relativePath + File.separator + selectedPath;
                        showAlertDialog(vehicleName,
                                getString(R.string.str_alert_info_vehicle_notitle),
                                getString(R.string.str_alert_info_vehicle_nodownload),
                                programPath);
                    } else {
                        String programPath = relativePath + File.separator + selectedPath;
                        showAlertDialog(vehicleName,
                                getString(R.string.str_alert_info_vehicle_notitle),
                                getString(R.string.str_alert_info_vehicle_nodownload),
                                programPath);
                    }
                }
    

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only menus whose Chinese caption equals the brand of a stored vehicle data row. Rows
     * are queried by AppConfig.diagnosisLabel, falling back to all rows when that gives none, and
     * a null result yields an empty list. A matching menu takes its flag, update mode, vehicle
     * number and download state from the first matching row.
     */
    private List<VehicleMenu> filterAvailableMenus(List<VehicleMenu> menuList) {
        List<VehicleMenu> filteredList = new ArrayList<>();
        List<VehicleData> vehicleDataList = VehicleDataManager.getInstance().queryVehicleData(AppConfig.diagnosisLabel);
        if (vehicleDataList == null || vehicleDataList.size() == 0) {
            vehicleDataList = VehicleDataManager.getInstance().queryAllVehicleData();
        }
        if (vehicleDataList == null) {
            return filteredList;
        }
        for (int j = 0; j < menuList.size(); j++) {
            VehicleMenu vehicle = menuList.get(j);
            // Backslashes become slashes before the path is joined, so "a\\b" resolves to "a/b".
            String path = vehicle.getPath().replace("\\", "/");
            File configFile = new File(mDiagnosisProgramPath + path + File.separator + "Car_Type_Num.txt");
            // Defaults to true; it is replaced by the version comparison only when a row matches.
            // Unmatched menus are dropped, though their version and this flag are still changed.
            vehicle.setNewDownLoad(true);
            String localVersion = "";
            if (configFile.exists()) {
                localVersion = ((String) MenuConfig.readMenuConfig(configFile).get(0)).split(",")[2];
                vehicle.setVersion(localVersion);
            }

            for (VehicleData data : vehicleDataList) {
                if (!vehicle.getCaptionStrTable().getStrChinese().equals(data.getVehicleBrand())) {
                    continue;
                }
                vehicle.setFlag(String.valueOf(data.getSmartormanual()));
                vehicle.setIsupdate(data.getIsUpdate());
                vehicle.setNewDownLoad(VersionChecker.isNewerVersion(localVersion, data.getMaxver()));
                vehicle.setVehicleNum(data.getVehiclenum());
                filteredList.add(vehicle);
                break;
            }
        }
        return filteredList;
    }

    /**
     * Resetting menuLoaded makes the next menu result count as a first pass. The presenter created
     * here reports back to this activity, and onLoadMenuXmlDataResult reuses it for its second
     * download.
     */
    private void refreshLocalPrograms() {
        menuLoaded = false;
        this.downloadManager = new BleConnectPresenter(this, this);
        this.downloadManager.download(vehicleRootPath, mDiagnosisProgramPath, false);
    }

    /**
     * Grants every menu when the stored JSON is empty or "[]", or when no user is logged in.
     * Otherwise it grants only menus whose Chinese caption is in the parsed list; it never
     * revokes, so together with applyDevicePermissions the result is a union.
     */
    private void applyPermissions(List<VehicleMenu> menuList) {
        String permissionsJson = mSharedFileUtils.getPermissionsJson();
        if (TextUtils.isEmpty(permissionsJson) || permissionsJson.equals("[]") || C90Application.getInstance().getLoginUser() == null) {
            for (int j = 0; j < menuList.size(); j++) {
                menuList.get(j).setHavePermission(true);
            }
            return;
        }
        // The anonymous TypeToken subclass keeps the generic List<String> type, so Gson builds a
        // list of strings.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        List<String> permittedList = GsonUtils.fromJson(permissionsJson, type);
        for (int i = 0; i < menuList.size(); i++) {
            Vehicle vehicle = menuList.get(i);
            for (int k = 0; k < permittedList.size(); k++) {
                if (vehicle.getCaptionStrTable().getStrChinese().equals(permittedList.get(k))) {
                    menuList.get(i).setHavePermission(true);
                    break;
                }
            }
        }
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        recyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.x100)));
        // The adapter is bound to displayMenus itself, so later changes to that list appear after
        // notifyDataSetChanged.
        menuAdapter = new VehicleMenuAdapter(context, displayMenus, vehicleRootPath);
        recyclerView.setAdapter(menuAdapter);
        menuAdapter.setItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only a result of 1 from ClickUtils.checkClick with a 400 ms window lets the tap
                // through; any other result drops it.
                if (ClickUtils.checkClick(getActivity(), 400L) != 1) {
                    return;
                }
                selectedIndex = position;
                openVehicleMenu(position);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
    }

    private void updateBottomBar() {
        // The device and mode entries show only when the inherited deviceInfo and modeInfo are
        // set.
        bottomBar.setDeviceVisible(deviceInfo != null);
        bottomBar.setModeVisible(modeInfo != null);
        bottomBar.setAllVisible(false);
    }

    @Override
    public void cancelDownload() {}

    @Override
    public void deleteFinish(int status) {}

    @Override
    public void downloadFinish(VehicleData vehicleData) {
        // Reruns the directory and version checks for the last tapped menu once a download
        // completes.
        if (selectedIndex != -1) {
            openVehicleMenu(selectedIndex);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.special_activity_home);

        recyclerView = findViewById(R.id.rvHomeList);

        findViewById(R.id.viewMine).setOnClickListener(this);
        findViewById(R.id.viewUpgrade).setOnClickListener(this);
        findViewById(R.id.viewDataSave).setOnClickListener(this);
        findViewById(R.id.viewRepairInfo).setOnClickListener(this);
        // The mall view opens ShoppingCartActivity directly; the other four views go through
        // onClick.
        findViewById(R.id.viewMall).setOnClickListener(v -> startActivity(new Intent(), ShoppingCartActivity.class));

        bottomBar = new HomeBottomBar(this, findViewById(R.id.homeBottomBar),this);

        // The inherited setup runs before initRecyclerView, which needs recyclerView assigned
        // above.
        initView();
        initRecyclerView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewRepairInfo:
                openRepairInfo();
                break;
            case R.id.viewUpgrade:
                gotoUpgrade();
                break;
            case R.id.viewDataSave:
                saveData();
                break;
            case R.id.viewMine:
                // Without a logged-in user, the mine entry goes to login.
                if (C90Application.getInstance().getLoginUser() != null) {
                    gotoMineActivity();
                } else {
                    gotoLoginActivity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs in two passes keyed on menuLoaded. The first pass filters the list and, when the
     * vehicle directory exists, hands it to downloadManager and leaves the grid empty. The pass
     * after that copies versions into allMenus and redraws.
     */
    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> menuList) {
        LoadingDialog.dismiss();
        // A null list returns after the loading dialog is dismissed, leaving the grid as it was.
        if (menuList == null) return;
        displayMenus.clear();
        menuAdapter.notifyDataSetChanged();
        applyPermissions(menuList);
        if (!menuLoaded) {
            menuLoaded = true;
            allMenus.clear();
            List<VehicleMenu> filteredMenus = filterAvailableMenus(menuList);
            // With no matching menus the pass stops with an empty grid while menuLoaded stays
            // true, so the next result takes the second-pass branch.
            if (filteredMenus == null || filteredMenus.size() == 0) {
                LoadingDialog.dismiss();
                return;
            }
            applyDevicePermissions(filteredMenus);
            // Only the first filtered menu's children become grid items. Each child takes its
            // parent's path and permission, so a tap on any child resolves to the parent's program
            // directory.
            selectedMenu = filteredMenus.get(0);
            if (selectedMenu != null && selectedMenu.getChilds() != null) {
                selectedPath = selectedMenu.getPath();
                allMenus.addAll(selectedMenu.getChilds());
                boolean permission = selectedMenu.isHavePermission();
                for (int j = 0; j < allMenus.size(); j++) {
                    allMenus.get(j).setPath(selectedPath);
                    allMenus.get(j).setHavePermission(permission);
                }
            }
            File vehicleDir = new File(mDiagnosisProgramPath + selectedPath);
            // If the vehicle directory exists, a second download starts and menuLoaded stays true,
            // so the grid stays empty until the next result; otherwise the grid is drawn now.
            if (vehicleDir.exists()) {
                String vehicleDirInfo = mDiagnosisProgramPath + selectedPath + File.separator;
                this.downloadManager.download(vehicleDirInfo, mDiagnosisProgramPath, true);
            } else {
                menuLoaded = false;
            }
        } else {
            // The second pass copies versions onto allMenus by matching captions, using the first
            // match for each caption.
            menuLoaded = false;
            for (int i = 0; i < menuList.size(); i++) {
                for (int j = 0; j < allMenus.size(); j++) {
                    if (allMenus.get(j).getCaption().equals(menuList.get(i).getCaption())) {
                        allMenus.get(j).setVersion(menuList.get(i).getVersion());
                        break;
                    }
                }
            }
        }
    
        if (!menuLoaded) {
            displayMenus.addAll(allMenus);
            // Example: 3 items give 3 columns, 7 items give 5, and 0 items give 2.
            if (displayMenus.size() >= 5) {
                spanCount = 5;
            } else if (displayMenus.size() == 0) {
                spanCount = 2;
            } else {
                spanCount = displayMenus.size();
            }
            recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
            menuAdapter.notifyDataSetChanged();
            LoadingDialog.dismiss();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paths and the adapter's root path are set here before refreshLocalPrograms downloads
        // from vehicleRootPath.
        loadMenuData();
        updateBottomBar();
        refreshLocalPrograms();
    }

    @Override
    public void showMenuLoading() {
        LoadingDialog.show(getActivity(), getString(R.string.wait_hint), false, false, null);
    }

    public void showAlertDialog(String title, String carName, String message, String vehicleName) {
        // This activity is the dialog's callback; with cancelable false, a back press does not
        // close it.
        noticeDialog = new NoticeDialog(getActivity(), title, carName, message, vehicleName);
        noticeDialog.setCallback(this);
        noticeDialog.setCancelable(false);
        noticeDialog.show();
    }

    @Override
    protected void loadMenuData() {
        // Exactly one group is required; otherwise a toast shows, the paths keep their previous
        // values, and the adapter still receives vehicleRootPath.
        List<VehicleGroup> groups = getVehicleGroups(AppDirectories.rootDir);
        resetMenuState();
        if (groups != null && groups.size() == 1) {
            currentGroup = groups.get(0);
            // filterAvailableMenus queries stored vehicle data by this label.
            AppConfig.diagnosisLabel = currentGroup.getCaptionStr().getStrChinese();
            displayTitle = currentGroup.getDisplayStr();
            // For group path "X" this gives rootDir + "X/X/China" when the separator is '/'. The
            // program path gets the same layout under baseDir with a trailing '/'.
            vehicleRootPath = AppDirectories.rootDir + currentGroup.getPath() + File.separator +
                    currentGroup.getPath() + "/China";
            baseDiagnosisPath = AppDirectories.baseDir + currentGroup.getPath() + File.separator +
                    currentGroup.getPath() + File.separator;
            mDiagnosisProgramPath = AppDirectories.baseDir + currentGroup.getPath() + File.separator +
                    currentGroup.getPath() + "/China/";
        } else {
            ToastUtils.show(this, "专机菜单不符合要求");
        }
        menuAdapter.setRootPath(vehicleRootPath);
        resetMenuState();
    }
}
