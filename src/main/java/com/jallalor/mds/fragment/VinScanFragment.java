/*
 * Runs a vehicle-check screen where the user enters a plate and VIN, then picks smart scan, OBD
 * check, battery pack check or plain diagnosis, and the fragment routes to the matching diagnosis
 * activity. Every tap first passes a fast-click guard, a login check and a bound-VCI check. Each
 * scan button then writes a mode number into the static ZcbMainFragment.selectedBrandInfoType, and
 * later callbacks read that number to decide what to resume. Smart scan connects the VCI and runs
 * a VinScanner. The scanner's callbacks pick a country and brand, check the local program file and
 * version, query the VIN database for updates and finally launch ScanProgressActivity. Because
 * download, Bluetooth and scanner callbacks re-enter this chain, brandDirPath, functionPath,
 * vehicleData and selectedBrandInfo act as shared state: onCountryBrandSelected sets them and the
 * later steps read them.
 */
package com.jallalor.mds.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.activity.IWebViewActivity;
import com.jallalor.mds.activity.LoginActivity;
import com.jallalor.mds.activity.ScanProgressActivity;
import com.jallalor.mds.activity.ScanSnBarCodeActivity;
import com.jallalor.mds.base.BaseFragment;
import com.jallalor.mds.widget.AlertDialogFactory;
import com.jallalor.mds.widget.DownloadDialog;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.AddDeviceActivity;
import com.jallalor.mds.novel.DiagnosisActivity;
import com.jallalor.mds.novel.VehicleRightActivity;
import com.jallalor.mds.sdk.account.AccountCache;
import com.jallalor.mds.sdk.auth.Authorization;
import com.jallalor.mds.sdk.auth.VehicleAuth;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.config.storage.ClickUtils;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.config.storage.VersionUtils;
import com.jallalor.mds.sdk.vci.device.VciDeviceHelper;
import com.jallalor.mds.sdk.download.DownloadDialogListener;
import com.jallalor.mds.sdk.download.DownloadListener;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.okhttp.model.Progress;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.permission.PermissionCallback;
import com.jallalor.mds.sdk.permission.PermissionChecker;
import com.jallalor.mds.sdk.permission.PermissionHelper;
import com.jallalor.mds.sdk.scan.config.ScanConfig;
import com.jallalor.mds.sdk.scan.config.ScanTypeDefaultInfo;
import com.jallalor.mds.sdk.tools.AllCapsTransformation;
import com.jallalor.mds.sdk.util.MenuCacheManager;
import com.jallalor.mds.sdk.tools.KeyboardUtils;
import com.jallalor.mds.sdk.util.MenuConfig;
import com.jallalor.mds.sdk.tools.ScanInfoReader;
import com.jallalor.mds.sdk.tools.ScanSession;
import com.jallalor.mds.sdk.tools.VinChecker;
import com.jallalor.mds.sdk.vci.BleManager;
import com.jallalor.mds.sdk.upgrade.UpgradeCallbacks;
import com.jallalor.mds.sdk.ble.BleClient;
import com.jallalor.mds.sdk.ble.BluetoothUtils;
import com.jallalor.mds.sdk.vci.VciManager;
import com.jallalor.mds.sdk.vehicledata.Loader;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.MatchVin.CountryBrandInfo;
import com.jallalor.mds.sdk.vin.bean.MatchVin.MatchPathInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.vinc.VinScanListener;
import com.jallalor.mds.sdk.vinc.VinScanner;
import com.jallalor.mds.sdk.vindb.VinDbListener;
import com.jallalor.mds.sdk.vindb.VinDbLoader;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.StrTable;
import com.jallalor.mds.sdk.xml.model.Vehicle;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.twoHand.ITokenView;
import com.jallalor.mds.twoHand.LoginNewPresenter;
import com.jallalor.mds.twoHand.carplate.CarPlate;
import com.jallalor.mds.utils.MapUtils;
import com.jallalor.mds.zcb.CountryBrandListDialog;
import com.jallalor.mds.zcb.OnBrandSelectedListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One object acts as listener for clicks, camera permission, VIN database queries, downloads,
 * authorization, VIN scanning, download dialogs, VCI upgrade and token refresh, so these callbacks
 * share the fields below instead of passing state to each other.
 */
public class VinScanFragment extends BaseFragment implements View.OnClickListener, PermissionCallback, VinDbListener, DownloadListener, VehicleAuth.AuthListener, VinScanListener, DownloadDialogListener, UpgradeCallbacks.Listener, ITokenView {

    /**
     * Built anew in connectVci each time the VCI is connected; onVinCodeNotFound and
     * onObdProductNotFound reuse it to restart a full scan, so they depend on connectVci having
     * created it.
     */
    private VinScanner scanTask;

    /**
     * Vehicle record that onCountryBrandSelected loads for the chosen brand; every later callback
     * passes this same object to startAutoScan.
     */
    private VehicleData vehicleData;
    /**
     * Absolute folder of the chosen brand, built as functionPath + country + separator + brand +
     * separator; Car_Type_Num.txt and Scan_Info.txt are looked up inside it.
     */
    private String brandDirPath;
    private String functionPath;
    /**
     * Holds "0" until a scan button copies the typed text in; connectVci tests it with
     * VinChecker.isValid to choose between a VIN-seeded scan and a full scan.
     */
    private String vin = "0";
    /**
     * Sent to ScanProgressActivity as read_vin. It takes the typed VIN when a VIN-seeded scan
     * starts and the matched VIN in onVinMatched, and it is cleared whenever a full scan starts.
     */
    private String readVin = "";
    private VciManager vciConfig;
    /**
     * Extras of the barcode activity's result; written and read only inside onActivityResult.
     */
    private Bundle resultExtras;
    /**
     * True only while a scan seeded with the typed VIN is running. If that scan finds no VIN or no
     * OBD product, the flag makes the callback fall back once to a full scan instead of showing
     * the no-VIN dialog. It is cleared on that fallback, so a second failure does show the dialog.
     */
    private boolean retryPending = false;
    private EditText vinEditText ;
    //paramters
    private String plateNum = "";
    /**
     * Update dialog for a VIN database entry, built in showDownloadDialog with this fragment as
     * its DownloadDialogListener.
     */
    private DownloadDialog downloadDialog;
    /**
     * Program download dialog shared by showObdDownloadDialog and showUpgradeDialog; each call
     * replaces the reference with a new dialog.
     */
    DownloadDialog obdUpgradeDialog;
    /**
     * Static, so all instances share one reference; it points at whichever login prompt or no-VIN
     * alert was built last. It is distinct from the LoadingDialog progress helper used elsewhere.
     */
    protected static Dialog loadingDialog;
    private LoginNewPresenter loginPresenter;
    protected PermissionHelper permissionHelper;
    private ImageView scanIconView;
    private ImageView nextStepView;
    private TextView titleView;
    private CarPlate plateView;
    /**
     * Rebuilt before each launch of a diagnosis screen and sent in the intent as that screen's
     * title trail.
     */
    private IntentTitleLeader titleLeader;
    /**
     * Each launch fills this map by copying the static MenuConfig.menuMap after reseeding it, so
     * the intent carries its own map rather than the shared one.
     */
    private Map<Integer, String> leaderMap;
    /**
     * Country and brand picked last, from the single candidate or from the picker in onVinMatched;
     * download and cancel callbacks read its brand as the database id.
     */
    private CountryBrandInfo selectedBrandInfo;
    /**
     * Single-button alert that cannot be cancelled; it closes only through its positive button and
     * is used for the VCI authorization message.
     */
    private void showMessageDialog(String message) {

        AlertDialogFactory.Builder builder = new AlertDialogFactory.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.bn_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        Dialog dialog = builder.create();
        // Binding the owner activity ties the dialog to the fragment's host activity.
        dialog.setOwnerActivity(getActivity());
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Entry to smart scan once login is confirmed. With no bound VCI it asks the user to bind one.
     * If the OBDII program file is missing it offers a download, and downloadFinish resumes with
     * connectVci when that OBDII package arrives. Otherwise it sets the global scan type to 0 and
     * connects the VCI.
     */
    private void startObdDiagnosis() {
        // The bind prompt needs both conditions at once; either a VCI bound in VciManager or at
        // least one bound VCI counted in preferences lets the flow continue.
        if (!vciConfig.isBound()
                && mSharedFileUtils.getBoundVciCount() == 0) {
            showBindVciDialog();
        } else {
            String deviceId = AppDirectories.baseDir + "DIAGNOSIS/OBDII/China/OBDII/";
            // Car_Type_Num.txt serves as the marker that the OBDII program is installed in this
            // folder.
            File file = new File(deviceId + "Car_Type_Num.txt");
            if (!file.exists()) {
                showObdDownloadDialog("OBDII", getString(R.string.str_alert_info_vehicle_nodownload), "DIAGNOSIS/OBDII/China/OBDII");
            } else {
                ScanConfig.mScanType = 0;
                // parseScanType can return null, in which case the current diagnose and function
                // types keep their earlier values.
                ScanTypeDefaultInfo scanTypeDefaultInfo = ScanTypeDefaultInfo.parseScanType(0);
                if (scanTypeDefaultInfo != null) {
                    ScanConfig.mCurrentDiagnose = scanTypeDefaultInfo.getDiagnoseType();
                    ScanConfig.mCurrentFunction = scanTypeDefaultInfo.getFunctionType();
                }

                connectVci();
            }
        }
    }

    /**
     * Generic two- or three-button prompt. The positive button starts cls, first adding the extra
     * SHOPPING_LOGIN = 302 when needLogin is true. The negative and neutral buttons only close the
     * dialog.
     */
    private void showConfirmDialog(String msg, String confDesc, String cancelStr, String exitStr, final Class<?> cls, final boolean needLogin) {
        AlertDialogFactory.AlertDialogBuilder builder = new AlertDialogFactory.AlertDialogBuilder(getContext());
        builder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        builder.setMessage(msg);
        builder.setPositiveButton(confDesc, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // needLogin picks between the Intent-taking startActivity overload and the plain
                // class overload; the extra travels only through the first.
                if (needLogin) {
                    Intent intent = new Intent();
                    intent.putExtra("SHOPPING_LOGIN", 302);
                    startActivity(intent, cls);
                } else {
                    startActivity(cls);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(exitStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.setOwnerActivity(getActivity());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * Reached from getTokenFailure. It disconnects the VCI only when connected, but always
     * releases it and blanks its Bluetooth address, serial number and user token before clearing
     * the stored login data.
     */
    public void logout() {

        //退出登录
        VciManager vciManager = VciManager.getInstance();
        // The connection check keeps disconnect from running on an idle VCI, while release and the
        // resets run in both cases.
        if (vciManager.isConnected()) {
            vciManager.disconnect();
        }

        vciManager.release();
        vciManager.setBluetoothAddress("");
        vciManager.setSerialNo("");
        vciManager.setUserToken("");
        clearLoginUserInfo();
    }
    /**
     * Final step of smart scan, reached from onVinDbQueried, onVinBrandMatched,
     * onDownloadProgress, onBrandConfirmed and onVinDbDataSelected. It needs a route menu for the
     * brand and a granted authorization for this vehicle number on the current VCI serial. Then it
     * loads Scan_Info.txt, builds the vehicle group and title trail, and opens
     * ScanProgressActivity.
     */
    private void startAutoScan(String brandDirPath, String functionPath,
                               CountryBrandInfo countryBrandInfo, VehicleData vehicleData) {
        RouteMenuTable table = findRouteMenu(countryBrandInfo);

        // With no route menu for this country and brand, no auto-scan is possible, and the no-VIN
        // dialog offers plain diagnosis instead.
        if (table == null) {
            showNoVinDialog();
            return;
        }


        // The checker receives this fragment, which implements the authorization listener with
        // onVciNotAuthorized.
        Authorization.Checker authManager = new Authorization.Checker(this);
        if (!authManager.hasPermission(vehicleData.getVehiclenum(),
                vciConfig.getSerialNo())) {
            // A denied check only closes the progress dialog and returns, so no scan screen opens.
            LoadingDialog.dismiss();
            return;
        }
        // 1.加载缓存信息
        loadScanInfo(brandDirPath);
        // 2.构造VehicleMenu对象

        Vehicle group = new VehicleMenu();
        // Country A and brand B give the path A/B with the platform separator, and the icon B.png
        // on the next line.
        group.setPath(countryBrandInfo.getCountry() + File.separator + countryBrandInfo.getBrand());
        group.setIcon(countryBrandInfo.getBrand() + ".png");

        // 3.构建导航标题

        titleLeader = new IntentTitleLeader();
        leaderMap = new HashMap<Integer, String>();
        // MenuConfig.menuMap is static and shared with other screens. It is cleared and reseeded so
        // the title trail starts at this brand alone; leaderMap then takes a copy.
        MenuConfig.menuMap.clear();
        MenuConfig.menuMap = MapUtils.addToMap(MenuConfig.menuMap, table.getCnBrand());
        leaderMap.putAll(MenuConfig.menuMap);
        titleLeader.setMapLeader(leaderMap);
        titleLeader.setTitleString(table.getCnBrand());

        // 4.跳转到诊断导航

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Marks this as an automatic, not manual, entry; the route menu and both program paths
        // travel in the bundle.
        intent.putExtra("Manual", false);
        intent.putExtra("activeName", "自动扫描");
        bundle.putString("Path", brandDirPath);
        bundle.putParcelable("route_menu", table);
        bundle.putString("function_path", functionPath);
        bundle.putString("BaseDiagnosisProgramPath", functionPath);
        // The key is stored with a null value, so the receiver finds scanMenu present but empty.
        bundle.putSerializable("scanMenu", null);
        bundle.putSerializable("vehicle_menu", group);

        intent.putExtra("titleLeader", titleLeader);
        intent.putExtra("list_child_id", 0);
        bundle.putString("vehicle_num", vehicleData.getVehiclenum());
        bundle.putString("group_num", "");
        bundle.putString("read_vin", readVin);
        // scan_type 3 is fixed for this automatic route, independent of ScanConfig.mScanType,
        // which the caller set to 0.
        bundle.putInt("scan_type", 3);

        intent.putExtras(bundle);
        intent.setClass(getActivity(), ScanProgressActivity.class);
        startActivity(intent);

    }
    /**
     * Opens a sample report page in the in-app web view; its result extra is report, while
     * openInstructions passes home.
     */
    private void openReportExample() {
        Intent intent = new Intent(getActivity(), IWebViewActivity.class);
        Bundle extra = new Bundle();
        extra.putString("URL", "http://share.example/report/h5?sn=09220823746782319498559488&type=ucd");
        extra.putString("TITLE", "检测报告示例");
        extra.putString("result", "report");
        intent.putExtras(extra);
        startActivity(intent);
    }

    /**
     * Camera path for filling the VIN field. Without a login user or access token it shows the
     * login prompt through the shared loadingDialog. Otherwise it starts ScanSnBarCodeActivity
     * with request code 100, whose answer arrives in onActivityResult.
     */
    private void startSnScan() {
        LoginUser loginUser = C90Application.getInstance().getLoginUser();
        String accessToken = mSharedFileUtils.getAccessToken();
        if (loginUser == null || TextUtils.isEmpty(accessToken)) {
            AlertDialogFactory.AlertDialogBuilder builder = new AlertDialogFactory.AlertDialogBuilder(getActivity());
            builder.setMessage(getContext().getString(R.string.check_not_login));
            builder.setTitle(getContext().getString(R.string.str_alert_info_caption));
            builder.setPositiveButton(getContext().getString(R.string.str_go_on), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getContext().getString(R.string.str_alert_info_cacel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Keeping the prompt in the static field replaces any earlier reference held there.
            loadingDialog = builder.create();
            loadingDialog.setOwnerActivity(getActivity());
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            return;
        }
        Intent intent = new Intent(getContext(), ScanSnBarCodeActivity.class);
        startActivityForResult(intent, 100);

    }
    /**
     * Only request 100 together with result code 207 is handled. The scanned text stored under
     * result replaces the VIN field and the cursor moves to its end. A null string leaves the
     * field unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(requestCode == 100 && resultCode == 207) {
            resultExtras = data.getExtras();
            String snCode = resultExtras.getString("result");
            // setSelection uses the string's length, so for a 17-character code the cursor lands
            // at position 17, after the last character.
            if(snCode!=null){
                vinEditText.setText(snCode);
                vinEditText.setSelection(snCode.length());
            }
        }
    }
    @Override
    public void getTokenSuccess() {
        Log.e("TAG", "刷新token成功");

    }

    /**
     * A failed refresh blanks the stored refresh token before logging out, so the next onResume's
     * refreshToken makes no network call.
     */
    @Override
    public void getTokenFailure(String msg) {
        Log.e("TAG", "刷新token失败" + msg);
        mSharedFileUtils.setRefreshToken("");
        logout();
    }

    @Override
    public void setListener() {

    }
    /**
     * Opens DiagnosisActivity with the menu and program paths, scantype home and the match info.
     * The vinKey entry holds the matched VIN, or "0" when pathInfo is null.
     */
    private void openDiagnosis(String title, String loadMenuXmlPath, String diagnosisProgramPath, MatchPathInfo pathInfo) {


        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("FunctionName", title);
        bundle.putString("LoadMenuXmlPath", loadMenuXmlPath);
        bundle.putString("DiagnosisProgramPath", diagnosisProgramPath);
        bundle.putString("BaseDiagnosisProgramPath", diagnosisProgramPath);
        bundle.putString("scantype", "home");
        bundle.putParcelable("match_path_info", pathInfo);
        // The same pathInfo is also put whole under match_path_info, even when null.
        if (pathInfo != null) {
            bundle.putString(AppDirectories.vinKey, pathInfo.getVin());
        } else {
            bundle.putString(AppDirectories.vinKey, "0");
        }
        titleLeader = new IntentTitleLeader();
        leaderMap = new HashMap<>();
        if (leaderMap == null){
            leaderMap = new HashMap<>();
        }
        leaderMap.clear();
        // The static map is cleared and reseeded with title alone, so the trail of this launch
        // starts at the function name and drops any earlier screens' entries.
        MenuConfig.menuMap.clear();
        MenuConfig.menuMap = MapUtils.addToMap(MenuConfig.menuMap, title);
        leaderMap.putAll(MenuConfig.menuMap);
        titleLeader.setMapLeader(leaderMap);
        titleLeader.setTitleString(title);
        bundle.putSerializable("titleLeader", titleLeader);
        intent.putExtras(bundle);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        startActivity(intent, DiagnosisActivity.class);
    }
    /**
     * Shows the progress dialog and asks VinDbLoader about a single database id, with this
     * fragment as VinDbListener. onVinDbQueried closes the dialog and either offers the update or
     * starts the auto-scan.
     */
    private void requestVehicleUpdate(String dbId) {
        LoadingDialog.show(getActivity(), getString(R.string.str_scan_vin_update), false, false, null);
        List<String> list = new ArrayList<>();
        list.add(dbId);
        // A one-element list, e.g. the brand name, is the whole query.
        VinDbLoader.getInstance().downloadVinDb(list, this);
    }
    /**
     * Battery pack check reuses openDiagnosis with the menu path under rootDir and the program
     * path under baseDir, and passes no match info, so the VIN sent is "0".
     */
    private void startBatteryPackCheck() {
        String loadMenuXmlPath = AppDirectories.rootDir + "NewEnergy/BATTERYPACK" + File.separator;
        String diagnosisProgramPath = AppDirectories.baseDir + "NewEnergy/BATTERYPACK" + File.separator;
        // isChecked is reset to false here, while showNoVinDialog sets it to true.
        AppConfig.isChecked = false;
        AppConfig.diagnosisLabel = "电池包检测";
        openDiagnosis(AppConfig.diagnosisLabel, loadMenuXmlPath, diagnosisProgramPath, null);
    }

    /**
     * Plain fault diagnosis under DIAGNOSIS/Function; pathInfo may be null, as from btScanStep and
     * the no-VIN dialog.
     */
    private void startFaultDiagnosis(MatchPathInfo pathInfo) {
        AppConfig.diagnosisLabel = "汽车诊断";
        String loadMenuXmlPath = AppDirectories.rootDir + "DIAGNOSIS/Function/";
        String diagnosisProgramPath = AppDirectories.baseDir + "DIAGNOSIS/Function/";
        openDiagnosis(AppConfig.diagnosisLabel, loadMenuXmlPath, diagnosisProgramPath, pathInfo);
    }
    /**
     * When the VCI is connected, a new VinScanner starts either a full scan or a scan seeded with
     * the typed VIN. When it is not, BleManager gets this fragment as listener and an update check
     * runs. Unless an update is in progress, a connection to the stored VCI is then started;
     * onBluetoothReady re-enters this method in mode 1.
     */
    private void connectVci() {
        if (vciConfig.isConnected()) {
            // The scanner gets the preferences, this fragment as VinScanListener and the diagnose
            // log manager, so its results come back through onVinMatched and the other scan
            // callbacks.
            DiagnoseLogManager manager = C90Application.getInstance().getFeedbackService().getDiagnoseLogManager();
            scanTask = new VinScanner(getActivity(),
                    mSharedFileUtils,
                    this,
                    manager,
                    "IMS_HJG_C100");
            // An invalid typed VIN starts a full scan with readVin cleared and no retry. A valid
            // one is scanned directly, with retryPending set to allow one fallback.
            if (!VinChecker.isValid(vin)) {
                readVin = "";
                retryPending = false;
                scanTask.startScan();
            } else {
                retryPending = true;
                readVin = vin;
                scanTask.startScanByVin(vin);
            }
        } else {
            Log.e("TAG", "设备未连接");
            // The listener is set before checkUpdate so that upgrade callbacks raised by the check
            // reach this fragment.
            BleManager bleManager = BleManager.getInstance();
            bleManager.setListener(this);
            /**
             * 检测VCI检测服务器是否有新版本
             * */
            bleManager.checkUpdate(getActivity());
            // While an update is running, no connection is attempted and the user is told to wait.
            if (!bleManager.isUpdating()) {
                VciDevice vciDevice = VciDeviceHelper.getVciDevice(mSharedFileUtils);
                if (vciDevice != null) {
                    // A stored serial beginning with 90 goes through BleClient's scan by serial.
                    // Any other device is connected directly by its stored Bluetooth address and
                    // pairing password, with auto-connect off.
                    if (vciDevice.getVcisn().startsWith("90")) {
                        BleClient.getInstance().startScan(vciDevice
                                .getVcisn(), true);
                    } else {
                        vciConfig.setAutoConnect(false);
                        // The stored Bluetooth address is converted to MAC form before it is
                        // handed to the VCI manager.
                        vciConfig.setBluetoothAddress(BluetoothUtils.BtReflect.toMacAddress(vciDevice.getBluetoothadd()));
                        vciConfig.setPairingPwd(vciDevice.getPairingpwd());
                        vciConfig.connect();
                    }
                    Log.e("TAG","设备未连接");
                }
            } else {
                Log.e("TAG","设备正在更新，稍后重试");
                ToastUtils.showToast(getActivity(), R.string.str_obd_wait_vci_upgrade);
            }

        }
    }
    /**
     * Sets the shared brand fields that every later step reads, then takes one of three routes.
     * With no vehicle data it shows the no-VIN dialog. With a missing Car_Type_Num.txt, or a
     * version update flagged for a lifecycle-1 vehicle, it shows the download dialog. Otherwise it
     * runs the VIN database check for the brand.
     */
    private void onCountryBrandSelected(CountryBrandInfo item) {
        selectedBrandInfo = item;
        String CAR_TYPE_NUM = "Car_Type_Num.txt";
        functionPath = AppDirectories.baseDir + "DIAGNOSIS/Function/";
        // For country A and brand B this becomes baseDir + DIAGNOSIS/Function/A/B/, with a
        // trailing separator.
        brandDirPath = functionPath + item.getCountry() + File.separator + item.getBrand() + File.separator;
        // This is the same folder as a relative path without a trailing separator; Loader and the
        // download dialog take this relative form.
        String loadMenuXmlPath = "DIAGNOSIS/Function" + File.separator + item.getCountry() + File.separator + item.getBrand();
        Loader loader = Loader.getInstance();
        vehicleData = loader.getVehicleData(loadMenuXmlPath);
        if (vehicleData == null) {
            showNoVinDialog();
            return;
        }
        // A missing program file means the brand was never downloaded, so the dialog uses the
        // not-downloaded message.
        File carTypeFile = new File(brandDirPath + CAR_TYPE_NUM);
        if (!carTypeFile.exists()) {
            showUpgradeDialog(item.getCnBrand(),
                    getString(R.string.str_alert_info_vehicle_notitle),
                    getString(R.string.str_alert_info_vehicle_nodownload),
                    loadMenuXmlPath,
                    "汽车诊断");
        } else {
            // The local version is the third comma field of the file's first line; a first line
            // x,y,2.1 yields 2.1. An empty file makes get(0) throw, and a line with fewer than
            // three fields makes [2] throw.
            String localVersion = MenuConfig.readLines(carTypeFile).get(0).split(",")[2];
            // Only a vehicle with lifecycle 1 is offered the update; for any other lifecycle the
            // flow goes straight to the database check.
            if (vehicleData != null && VersionUtils.isNewerVersion(localVersion, vehicleData.getMaxver())
                    && vehicleData.getLifecycle() == 1) {
                // 需要升级
                showUpgradeDialog(item.getCnBrand(),
                        getString(R.string.str_alert_info_vehicle_notitle),
                        getString(R.string.str_alert_info_vehicle_noupdate),
                        loadMenuXmlPath,
                        "汽车诊断");
            } else {
                // The brand folder name serves as the VIN database id.
                requestVehicleUpdate(item.getBrand());
            }
        }
    }
    /**
     * Returns the first route menu whose English brand equals country/brand, or whose image name
     * equals brand.png, both ignoring case. It returns null when the list is null or empty or has
     * no match. Country A and brand B give the keys A/B and B.png.
     */
    private RouteMenuTable findRouteMenu(CountryBrandInfo countryBrandInfo){

        List<RouteMenuTable> menus = VinUtils.getRouteMenus();
        String cnBrand = countryBrandInfo.getCountry() + File.separator + countryBrandInfo.getBrand();
        String imgName = countryBrandInfo.getBrand() + ".png";
        // An empty or null route list falls through to the same null as a list without a match.
        if (menus != null && menus.size() > 0) {
            RouteMenuTable target = null;
            for (RouteMenuTable table : menus) {

                // Either key matching is enough, and the loop stops at the first hit, so earlier
                // entries win over duplicates.
                if (table.getEnBrand().equalsIgnoreCase(cnBrand)
                        || table.getImgName().equalsIgnoreCase(imgName)) {
                    target = table;
                    break;
                }

            }
            return target;
        }
        return null;
    }

    /**
     * Loads Scan_Info.txt from the brand folder into ScanInfoReader when the file exists; a
     * missing file is skipped without error.
     */
    private void loadScanInfo(String brandPath) {
        File scanInfoFile = new File(brandPath + "Scan_Info.txt");
        if (scanInfoFile.exists()) {
            ScanInfoReader.load(scanInfoFile);
        }
    }
    private void openInstructions() {
        Intent intent = new Intent(getActivity(), IWebViewActivity.class);
        Bundle extra = new Bundle();
        extra.putString("URL", "http://procedures.example/ucd/desc/index.html");
        extra.putString("TITLE", "收车通说明书");
        extra.putString("result", "home");
        intent.putExtras(extra);
        startActivity(intent);
    }
    /**
     * Offers a VIN database update found by onVinDbQueried; this fragment is its
     * DownloadDialogListener, which has onVinDbDataSelected and onBrandConfirmed.
     */
    private void showDownloadDialog(String vehicleName, String content, DownloadVinDbData data) {
        downloadDialog = new DownloadDialog(getActivity(),
                vehicleName, content, data);
        // setListener attaches the dialog-listener role, whereas the program dialogs use
        // setDownloadListener.
        downloadDialog.setListener(this);
        downloadDialog.setCancelable(false);
        downloadDialog.show();
    }
    /**
     * Same as showUpgradeDialog but with an empty title and the fixed active name OBDII, and it
     * closes the progress dialog first; this fragment is the DownloadListener for completion and
     * cancel.
     */
    public void showObdDownloadDialog(String title, String content, String loadMenuXmlPath) {
        LoadingDialog.dismiss();
        // The arguments follow showUpgradeDialog's order: vehicle name, title, content, menu path,
        // active name.
        obdUpgradeDialog = new DownloadDialog(getActivity(),
                title,
                "",
                content,
                loadMenuXmlPath,
                "OBDII");
        obdUpgradeDialog.setDownloadListener(this);
        obdUpgradeDialog.setCancelable(false);
        obdUpgradeDialog.show();
    }
    /**
     * Opens the OBD menu under the ANCHE folder. If the menu cache already holds the folder, it
     * opens at once. With off true, used after a cancelled download, it opens only if the program
     * file exists and otherwise does nothing. With off false, a missing file offers the download
     * and an existing one is version-checked as in onCountryBrandSelected.
     */
    private void startObdScan(boolean off) {
        String CAR_TYPE_NUM = "Car_Type_Num.txt";
        String anche = "ANCHE";
        String ancheDir = "ANCHE/ANCHE/China/ANCHE";

        String dir = AppDirectories.baseDir + ancheDir + File.separator;
        // deviceId and currentMode are global settings and change before any branch runs, even if
        // no screen opens.
        AppConfig.deviceId = dir;
        AppConfig.currentMode = "";
        File carTypeFile = new File(dir + CAR_TYPE_NUM);
        VehicleMenu menu = new VehicleMenu();
        menu.setPath(anche);
        menu.setIcon(anche + ".png");
        StrTable captionStrTable = new StrTable();
        captionStrTable.setStrEnglish(anche);
        captionStrTable.setStrChinese("OBD诊断程序");
        captionStrTable.setStrCnDisplay("OBD诊断程序");
        captionStrTable.setStrEnDisplay("OBD DIAGNOSTICS");
        menu.setCaptionStrTable(captionStrTable);
        if (MenuCacheManager.getInstance().hasDirectory(dir)) {
            openVehicleMenu(menu);
        } else if (off) {
            // This offline branch skips the version check, so an outdated but installed program
            // still opens.
            if (carTypeFile.exists()) {
                openVehicleMenu(menu);
            }
        } else {
            // With off false and no program file, only the download dialog appears; its completion
            // is not resumed for mode 3 in downloadFinish.
            if (!carTypeFile.exists()) {
                showUpgradeDialog(
                        "OBD诊断程序",
                        getString(R.string.str_alert_info_vehicle_notitle),
                        getString(R.string.str_alert_info_vehicle_nodownload),
                        ancheDir,
                        "安车检测");

            }
            else {
                // Same parsing as onCountryBrandSelected: the third comma field of the first line,
                // which throws on an empty file or a short line.
                String localVersion = MenuConfig.readLines(carTypeFile).get(0).split(",")[2];
                // openVehicleMenu puts getVersion() into the title trail, and only this branch
                // sets it.
                menu.setVersion(localVersion);
                Loader loader = Loader.getInstance();
                // Vehicle data comes by the relative ANCHE folder path; a null result skips the
                // update check and opens the menu.
                VehicleData data = loader.getVehicleData(ancheDir);
                if (data != null && VersionUtils.isNewerVersion(localVersion, data.getMaxver())
                        && data.getLifecycle() == 1) {
                    showUpgradeDialog("OBD诊断程序",
                            getString(R.string.str_alert_info_vehicle_notitle),
                            getString(R.string.str_alert_info_vehicle_noupdate),
                            ancheDir,
                            "ANCHE");
                } else {
                    openVehicleMenu(menu);
                }
            }

        }
    }

    /**
     * Blanks every stored credential and profile field, resets the login type to 0, drops the
     * in-memory login user and signals analytics sign-off. After this, checkLogin fails until the
     * user logs in again.
     */
    @Override
    protected void clearLoginUserInfo() {

        C90Application application = C90Application.getInstance();
        mSharedFileUtils.setAccessToken("");
        mSharedFileUtils.setUserName("");
        mSharedFileUtils.setUserPhone("");
        AccountCache.getInstance().clear();
        mSharedFileUtils.setPassword("");
        mSharedFileUtils.setUserId("");
        //清除登录方式
        mSharedFileUtils.setLoginType(0);
        mSharedFileUtils.setLoginMode("");
        application.setLoginUser(null);
        MobclickAgent.onProfileSignOff();
    }

    /**
     * Request code for the camera permission request made through permissionHelper.
     */
    @Override
    public int getPermissionsRequestCode() {
        return 10003;
    }
    @Override
    public String[] getPermissions() {
        // Only the camera permission is requested, for the barcode screen behind th_scan_iv.
        return new String[]{"android.permission.CAMERA"};
    }

    @Override
    public void requestPermissionsSuccess() {
        startSnScan();
    }

    /**
     * A refusal does nothing, so the next tap on the scan icon asks again.
     */
    @Override
    public void requestPermissionsFail() {

    }

    @Override
    public void initData(Bundle savedInstanceState) throws Exception {

    }

    /**
     * Inflates without attaching to the container and wires every view through the private
     * initView overload.
     */
    @Override
    public View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_th_scan, container,false);
        initView(view);
        return view;
    }

    /**
     * Every tap passes three gates in order: the fast-click check with 400L must return 1, the
     * user must be logged in, and a VCI must be bound. Failing the fast-click gate drops the tap
     * silently, while the other two show a prompt. The instruction and sample-report links are
     * gated the same way. Scan buttons record mode 1 for smart scan, 2 for battery pack, 3 for OBD
     * and 4 for plain diagnosis.
     */
    @Override
    public void onClick(View view) {
        // Any return value other than 1 ends the handling without feedback.
        if(ClickUtils.isFastClick(view,400L)!=1) {
            return;
        }
        if (!checkLogin()){
            return;
        }
        if (!checkVciBound()) {
            return;
        }
        // Handled ids are the ones registered in initView; any other view id reaching here does
        // nothing.
        switch (view.getId()) {

            case R.id.btOBDScan:
                //OBD设备
                com.jallalor.mds.zcb.ZcbMainFragment.selectedBrandInfoType = 3;
                plateNum = plateView.getPlateNum();
                // The VIN is trimmed and upper-cased before storing, so " ab12 " becomes "AB12".
                // Plate and VIN go to preferences along with the field.
                vin = vinEditText.getText().toString().trim().toUpperCase();
                mSharedFileUtils.setVinCode(vin);
                mSharedFileUtils.setPlateNum(plateNum);
                // OBD check uses scan type 2 with the SCAN_OBD_TYPE defaults, while smart scan and
                // plain diagnosis use 0 with SCAN_DEFAULT_TYPE.
                ScanConfig.mScanType = 2;
                ScanTypeDefaultInfo obdType = ScanTypeDefaultInfo.SCAN_OBD_TYPE;
                ScanConfig.mCurrentDiagnose = obdType.getDiagnoseType();
                ScanConfig.mCurrentFunction = obdType.getFunctionType();
                startObdScan(false);
                break;
            case R.id.btBatteryPackScan:
                //电池包检测
                com.jallalor.mds.zcb.ZcbMainFragment.selectedBrandInfoType = 2;
                plateNum = plateView.getPlateNum();
                vin = vinEditText.getText().toString().trim().toUpperCase();
                mSharedFileUtils.setVinCode(vin);
                mSharedFileUtils.setPlateNum(plateNum);
                startBatteryPackCheck();
                break;
            // Plain diagnosis reads neither plate nor VIN and opens the function menu without
            // match info.
            case R.id.btScanStep:
                //汽车诊断
                com.jallalor.mds.zcb.ZcbMainFragment.selectedBrandInfoType = 4;
                ScanConfig.mScanType = 0;
                ScanTypeDefaultInfo defaultType = ScanTypeDefaultInfo.SCAN_DEFAULT_TYPE;
                ScanConfig.mCurrentDiagnose = defaultType.getDiagnoseType();
                ScanConfig.mCurrentFunction = defaultType.getFunctionType();
                startFaultDiagnosis(null);
                break;
            case R.id.btNextStep:
                //智能扫描
                com.jallalor.mds.zcb.ZcbMainFragment.selectedBrandInfoType = 1;
                plateNum = plateView.getPlateNum();
                vin = vinEditText.getText().toString().trim().toUpperCase();
                mSharedFileUtils.setVinCode(vin);
                mSharedFileUtils.setPlateNum(plateNum);
                // Clears the scan session before a new smart scan; the failure callbacks below
                // reset it the same way.
                ScanSession.reset(null);
                ScanConfig.mScanType = 0;
                ScanTypeDefaultInfo scanTypeDefaultInfo = ScanTypeDefaultInfo.SCAN_DEFAULT_TYPE;
                ScanConfig.mCurrentDiagnose = scanTypeDefaultInfo.getDiagnoseType();
                ScanConfig.mCurrentFunction = scanTypeDefaultInfo.getFunctionType();
                // Repeats the login check already passed above, then continues to
                // startObdDiagnosis.
                startScanWithLogin();
                break;
            case R.id.ll_instructions:
                openInstructions();
                break;
            case R.id.ll_example:
                openReportExample();
                break;
            // With the camera already permitted the scan starts at once; otherwise the request's
            // answer arrives in requestPermissionsSuccess or requestPermissionsFail.
            case R.id.th_scan_iv:
                if (PermissionChecker.hasPermission(getActivity(),"android.permission.CAMERA")){
                    startSnScan();
                }else{
                    permissionHelper.requestPermissions();
                }

                break;
        }
    }
    /**
     * Receives Message events on the main thread once onResume has registered the fragment; only
     * what == 1 is handled, and only by logging.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message msg) {
        if (msg.what == 1){
            Log.e("TAG","蓝牙连接成功");
        }
    }
    /**
     * Registers with EventBus only when not yet registered, so repeated resumes do not register
     * twice. A token refresh is then tried on every resume.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshToken();
    }

    /**
     * Fallback when no VIN, brand or route is found. It closes the progress dialog, sets
     * isChecked, and offers plain fault diagnosis with no match info; cancel only closes.
     */
    public void showNoVinDialog() {
        LoadingDialog.dismiss();
        // The flag is set as soon as the dialog is shown, whichever button the user then presses.
        AppConfig.isChecked = true;
        AlertDialogFactory.AlertDialogBuilder builder = new AlertDialogFactory.AlertDialogBuilder(getActivity());
        builder.setTitle("提示");
        builder.setMessage(getString(R.string.str_intelligent_no_vin));
        builder.setPositiveButton(getContext().getString(R.string.str_go_on),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startFaultDiagnosis(null);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getContext().getString(R.string.str_alert_info_cacel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        loadingDialog = builder.create();
        loadingDialog.setOwnerActivity(getActivity());
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Callback of requestVehicleUpdate. Only the first entry of a non-empty list is offered for
     * download. A null or empty list means no update, and the auto-scan starts at once with the
     * shared brand fields.
     */
    @Override
    public void onVinDbQueried(List<DownloadVinDbData> list) {
        LoadingDialog.dismiss();
        if (list != null && list.size() != 0) {
            showDownloadDialog(list.get(0).getBrandName(), getString(R.string.str_scan_vin_have_update), list.get(0));
        } else {
            startAutoScan(brandDirPath, functionPath,
                    selectedBrandInfo,
                    vehicleData);
        }
    }

    /**
     * The scanner found no vehicle; the session is reset and plain diagnosis is offered, with no
     * retry even when retryPending is set.
     */
    @Override
    public void onNoVehicleFound() {

        ScanSession.reset(null);
        showNoVinDialog();
    }

    /**
     * Resumes what the user picked before the link was ready: mode 1 reruns connectVci and mode 3
     * reruns startObdScan(false). Other modes ignore the event.
     */
    @Override
    public void onBluetoothReady() {
        if ( com.jallalor.mds.zcb.ZcbMainFragment.selectedBrandInfoType == 1) {
            connectVci();
        } else if ( com.jallalor.mds.zcb.ZcbMainFragment.selectedBrandInfoType == 3) {
            startObdScan(false);
        }
    }

    /**
     * Shows the login prompt and stops when no login user or access token exists; otherwise it
     * continues to startObdDiagnosis.
     */
    public void startScanWithLogin() {
        LoginUser loginUser = C90Application.getInstance().getLoginUser();
        String accessToken = mSharedFileUtils.getAccessToken();
        if (loginUser == null || TextUtils.isEmpty(accessToken)) {
            AlertDialogFactory.AlertDialogBuilder builder = new AlertDialogFactory.AlertDialogBuilder(getActivity());
            builder.setMessage(getContext().getString(R.string.check_not_login));
            builder.setTitle(getContext().getString(R.string.str_alert_info_caption));
            builder.setPositiveButton(getContext().getString(R.string.str_go_on), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getContext().getString(R.string.str_alert_info_cacel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            loadingDialog = builder.create();
            loadingDialog.setOwnerActivity(getActivity());
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            return;
        }
        startObdDiagnosis();
    }

    /**
     * The brand is confirmed, so the scan launches with the fields set in onCountryBrandSelected.
     */
    @Override
    public void onVinBrandMatched() {

        startAutoScan(brandDirPath, functionPath, selectedBrandInfo, vehicleData);
    }

    /**
     * Same fallback as onVinCodeNotFound. A VIN-seeded scan is retried once as a full scan with
     * readVin cleared. A failed full scan shows the no-VIN dialog.
     */
    @Override
    public void onObdProductNotFound() {
        Log.e("TAG", "识别出OBD但是没有找到匹配的产品!");
        ScanSession.reset(null);
        // Clearing the flag before restarting means the restarted full scan has no further retry.
        if (retryPending) {
            retryPending = false;
            readVin = "";
            scanTask.startScan();
        } else {
            showNoVinDialog();
        }
    }

    /**
     * Calls the presenter only when a refresh token is stored and NetWorkUtils reports a value
     * above 0. The presenter was built with this fragment as its ITokenView, which has
     * getTokenSuccess and getTokenFailure. With no token stored, an empty one is written again.
     */
    public void refreshToken() {
        String refreshToken = mSharedFileUtils.getRefreshToken();
        if (!TextUtils.isEmpty(refreshToken)) {
            int networkType = NetWorkUtils.isNetworkAvailable(getActivity());
            // A value of 0 or less skips the refresh silently; it is tried again on the next
            // resume.
            if (networkType > 0) {
                loginPresenter.getToken(refreshToken);
            }
        } else {
            // The token is empty here already; writing an empty string leaves it that way.
            mSharedFileUtils.setRefreshToken("");
        }
    }

    /**
     * Several brand candidates open a picker whose choice goes to onCountryBrandSelected, while a
     * null choice only resets the session. A single candidate is used directly. A null or empty
     * list shows the no-VIN dialog. readVin takes the matched VIN in every case.
     */
    @Override
    public void onVinMatched(MatchPathInfo info) {
        LoadingDialog.dismiss();
        // Set before the brand branch, so read_vin carries the matched VIN into startAutoScan even
        // when the typed field was empty.
        readVin = info.getVin();
        List<CountryBrandInfo> list = info.getCountryAndBrandInfoList();
        // Only more than one candidate needs the picker; exactly one skips it.
        if (list != null && list.size() > 1)
        {
            CountryBrandListDialog countryBrandListDlg = new CountryBrandListDialog(getContext(), list, new OnBrandSelectedListener() {

                @Override
                public void onBrandSelected(CountryBrandInfo brandInfo) {
                    if (brandInfo != null) {
                        onCountryBrandSelected(brandInfo);
                    } else {
                        ScanSession.reset(null);
                    }
                }
            });
            countryBrandListDlg.show();
        } else if (list != null && list.size() == 1)
        {
            // With one candidate there is no prompt, and the flow goes straight to the brand
            // checks.
            CountryBrandInfo brandInfo = list.get(0);
            onCountryBrandSelected(brandInfo);
        } else {
            showNoVinDialog();
        }

    }

    @Override
    public void onDownloadProgress(Progress progress) {
        // The scan starts once the download is complete (progress 1).
        if (progress.fraction >= 1) {
            // The launch uses the brand fields set in onCountryBrandSelected and does not check
            // the mode number.
            startAutoScan(brandDirPath, functionPath, selectedBrandInfo, vehicleData);
        }
    }

    /**
     * Confirmation from the download dialog launches the scan with the shared brand fields
     * unchanged.
     */
    @Override
    public void onBrandConfirmed() {
        startAutoScan(brandDirPath, functionPath, selectedBrandInfo, vehicleData);
    }

    @Override
    public void onVinCodeNotFound() {
        Log.e("TAG", "OBD没有发现vin码");
        ScanSession.reset(null);
        if(retryPending){
            retryPending = false;
            readVin="";
            scanTask.startScan();
        }else {
            showNoVinDialog();
        }
    }

    /**
     * The selected data entry is not used here; the scan launches with the brand fields already
     * set.
     */
    @Override
    public void onVinDbDataSelected(DownloadVinDbData data) {
        startAutoScan(brandDirPath, functionPath, selectedBrandInfo, vehicleData);
    }

    /**
     * activeName is passed on to DownloadDialog; this fragment is its DownloadListener, so
     * downloadFinish and cancelDownload handle the outcome according to the mode number.
     */
    public void showUpgradeDialog(String vehicleName, String title, String content, String loadMenuXmlPath, String activeName) {
        obdUpgradeDialog = new DownloadDialog(getActivity(),
                vehicleName,
                title,
                content,
                loadMenuXmlPath,
                activeName);
        obdUpgradeDialog.setDownloadListener(this);
        obdUpgradeDialog.setCancelable(false);
        obdUpgradeDialog.show();
    }
    /**
     * 打开车型选择
     */
    public void openVehicleMenu(VehicleMenu vehicleMenu) {

        // Looks up the ANCHE route menu and passes it on even when none matches, in which case
        // routeMenu is null. It builds the title trail and launches VehicleRightActivity with the
        // ANCHE base and function paths.
        String DOWNLOAD_VIN_DB_ID = "ANCHE";
        List<RouteMenuTable> menus = VinUtils.getRouteMenus();
        RouteMenuTable info = null;
        if (menus != null && menus.size() > 0) {
            for (RouteMenuTable table : menus) {

                // A match needs the English brand ANCHE or the image name ANCHE.png, ignoring
                // case; the first hit wins.
                if (table.getEnBrand().equalsIgnoreCase(DOWNLOAD_VIN_DB_ID)
                        || table.getImgName().equalsIgnoreCase(DOWNLOAD_VIN_DB_ID + ".png")) {
                    info = table;
                    break;
                }

            }
        }

        // titleLeader and leaderMap are fields, so each launch replaces the previous trail object.
        titleLeader = new IntentTitleLeader();
        leaderMap = new HashMap<>();
        if (leaderMap == null){
            leaderMap = new HashMap<>();
        }
        leaderMap.clear();
        MenuConfig.menuMap.clear();
        // The static map is reseeded with the OBD label alone before it is copied.
        MenuConfig.menuMap = MapUtils.addToMap(MenuConfig.menuMap, "OBD诊断");
        leaderMap.putAll(MenuConfig.menuMap);
        // The versioned entry is added only to leaderMap, after copying, so the shared
        // MenuConfig.menuMap keeps one entry while the intent's trail holds two. Version 3.0 adds
        // the program label followed by ==3.0.
        leaderMap = MapUtils.addToMap(leaderMap, "OBD诊断程序==" + vehicleMenu.getVersion());
        titleLeader.setMapLeader(leaderMap);
        titleLeader.setTitleString("OBD诊断程序");

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        String brand = DOWNLOAD_VIN_DB_ID;

        String diagnosisProgramPath = AppDirectories.baseDir + "ANCHE/ANCHE/China/ANCHE" + File.separator;
        String loadMenuXmlPath = AppDirectories.rootDir + "ANCHE/ANCHE/China/ANCHE" + File.separator;

        bundle.putString("DiagnosisProgramPath", diagnosisProgramPath);//基础库路径
        bundle.putString("LoadMenuXmlPath", loadMenuXmlPath);//功能库路径
        // The base path stops at ANCHE/ANCHE/, one level above the China/ANCHE folder used for
        // DiagnosisProgramPath.
        bundle.putString("BaseDiagnosisProgramPath", AppDirectories.baseDir + "ANCHE/ANCHE/");
        bundle.putSerializable("titleLeader", titleLeader);
        bundle.putString("FunctionName", "ANCHE");
        bundle.putSerializable("vehicle_menu", vehicleMenu);
        bundle.putString("GroupName", "");
        bundle.putString("BrandName", brand);
        // The route menu goes under routeMenu here, while startAutoScan uses route_menu.
        bundle.putParcelable("routeMenu", info);
        bundle.putInt("select_item", 0);
        bundle.putBoolean("function_type", true);
        intent.setClass(getActivity(), VehicleRightActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

    }
    /**
     * Shows the VCI authorization message in a single-button dialog.
     */
    @Override
    public void onVciNotAuthorized() {
        showMessageDialog(context.getString(R.string.str_vehicle_not_author_for_vci));
    }

    /**
     * Returns false and shows the login prompt when no login user is cached or the access token is
     * empty. The prompt's positive button opens LoginActivity. Returns true otherwise without any
     * prompt.
     */
    public Boolean checkLogin(){
        LoginUser loginUser = C90Application.getInstance().getLoginUser();
        String accessToken = mSharedFileUtils.getAccessToken();
        if (loginUser == null || TextUtils.isEmpty(accessToken)) {
            AlertDialogFactory.AlertDialogBuilder builder = new AlertDialogFactory.AlertDialogBuilder(getActivity());
            builder.setMessage(getContext().getString(R.string.check_not_login));
            builder.setTitle(getContext().getString(R.string.str_alert_info_caption));
            builder.setPositiveButton(getContext().getString(R.string.str_go_on), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getContext().getString(R.string.str_alert_info_cacel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            loadingDialog = builder.create();
            loadingDialog.setOwnerActivity(getActivity());
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            return false;
        }else{
            return true;
        }
    }

    /**
     * Closes the progress dialog first, then offers to open AddDeviceActivity without the
     * SHOPPING_LOGIN extra; the neutral button label is empty.
     */
    public void showBindVciDialog() {
        LoadingDialog.dismiss();
        showConfirmDialog(getString(R.string.str_alert_info_device_sysbind_dlg),
                getContext().getString(R.string.str_tip_yes_add_vci),
                getContext().getString(R.string.cancle), "", AddDeviceActivity.class, false);
    }

    /**
     * Same condition as startObdDiagnosis: the bind prompt appears only when VciManager reports no
     * binding and preferences count zero bound VCIs.
     */
    public Boolean checkVciBound(){
        if (!vciConfig.isBound()
                && mSharedFileUtils.getBoundVciCount() == 0) {
            showBindVciDialog();
            return false;
        }
        return  true;
    }

    @Override
    public void deleteFinish(int status) {

    }

    /**
     * Acts only in mode 1. An OBDII package resumes connectVci. Any other brand goes on to the VIN
     * database check, using the picked brand, or the download's English brand name when none was
     * picked.
     */
    @Override
    public void downloadFinish(VehicleData data) {
        if (com.jallalor.mds.zcb.ZcbMainFragment.selectedBrandInfoType == 1) {
            // equals is called on the brand string, so the vehicle brand must be non-null here.
            if (data.getVehicleBrand().equals("OBDII")) {
                connectVci();
            } else {
                // With a picked brand its folder name is the database id; the download's English
                // brand is only the fallback.
                if (selectedBrandInfo != null) {
                    requestVehicleUpdate(selectedBrandInfo.getBrand());
                } else {
                    requestVehicleUpdate(data.getVehicleBrandEn());

                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
    @Override
    public Dialog getHttpRequestProgress() {
        return null;
    }

    /**
     * In mode 1, a cancelled download still continues with the database check when the brand's
     * program file exists and a brand was picked; otherwise nothing happens. In mode 3 the OBD
     * path reruns with off true, so the menu opens only if a program is already installed.
     */
    @Override
    public void cancelDownload() {
        int selectedBrandInfoType = com.jallalor.mds.zcb.ZcbMainFragment.selectedBrandInfoType;
        // A null brandDirPath here gives the literal path nullCar_Type_Num.txt, which does not
        // exist, so nothing follows.
        if (selectedBrandInfoType == 1) {
            File carTypeFile = new File(brandDirPath + "Car_Type_Num.txt");
            if (carTypeFile.exists()) {
                if (selectedBrandInfo != null) {
                    requestVehicleUpdate(selectedBrandInfo.getBrand());
                }
            }
        } else if (selectedBrandInfoType == 3) {
            // off true skips the version check and the download prompt so that the cancel does not
            // reopen the dialog it came from.
            startObdScan(true);
        }
    }

    /**
     * Binds the views and click handlers, styles the title, makes the plate keyboard and the VIN
     * field hide each other, and creates the permission helper, the VciManager reference and the
     * token presenter. onClick and startObdDiagnosis depend on vciConfig and permissionHelper
     * being set here.
     */
    private void initView(View view) {

        vinEditText = view.findViewById(R.id.etVinNumber);

        scanIconView = view.findViewById(R.id.th_scan_iv);
        scanIconView.setOnClickListener(this);
        nextStepView = view.findViewById(R.id.btNextStep);
        nextStepView.setOnClickListener(this);
        titleView = view.findViewById(R.id.main_title);
        view.findViewById(R.id.btBatteryPackScan).setOnClickListener( this);
        view.findViewById(R.id.btOBDScan).setOnClickListener( this);
        view.findViewById(R.id.btScanStep).setOnClickListener( this);
        view.findViewById(R.id.ll_instructions).setOnClickListener( this);
        view.findViewById(R.id.ll_example).setOnClickListener( this);
        // The transformation changes only how the text is shown; the stored text is upper-cased
        // again on click.
        vinEditText.setTransformationMethod(new AllCapsTransformation(true));
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        StyleSpan secondBoldSpan = new StyleSpan(Typeface.BOLD);
        // The span offsets count characters of this 17-character literal, so any change to the
        // text needs new offsets.
        SpannableStringBuilder style = new SpannableStringBuilder("输入车牌及VIN码开始验车(选填)");
        style.setSpan(boldSpan, 2, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(secondBoldSpan, 5, 9, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Characters 13 to 17 are the closing parenthesized part, up to the end of the text; they
        // are grayed here and resized on the next line.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // AbsoluteSizeSpan with a single argument takes the size in pixels, so 36 does not scale
        // with screen density.
        style.setSpan(new AbsoluteSizeSpan(36), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(style);

        plateView = view.findViewById(R.id.carPlate);
        // getPlateContent ignores typed plate text; the plate is read later through getPlateNum
        // when a scan button is tapped.
        plateView.setOnclickPlate(new CarPlate.OnclickPlate() {
            @Override
            public void getPlateContent(String content) {

            }

            @Override
            public void showPlate(boolean ret) {
                // Opening the plate keyboard hides the soft keyboard and the VIN cursor, so only
                // one input looks active.
                KeyboardUtils.hideKeyboard(plateView);
                vinEditText.setCursorVisible(false);
            }

        });
        permissionHelper = new PermissionHelper(getActivity(), this);
        // Touching the VIN field brings back its cursor and closes the plate keyboard, the reverse
        // of showPlate.
        vinEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    vinEditText.setCursorVisible(true);
                    plateView.dismiss();
                }

                // Returning false lets the EditText handle the touch as well, so focus and the
                // soft keyboard still work.
                return false;
            }
        });
        //初始化VCI设备管理类
        vciConfig = VciManager.getInstance();
        // The presenter receives this fragment as its ITokenView; refreshToken on each resume
        // calls it.
        loginPresenter = new LoginNewPresenter(getActivity(), this);
    }

}
