/*
 * Connects to a vehicle communication interface by its serial, then opens the diagnosis menus for
 * one downloaded vehicle program. The begin-scan button calls startConnect, which picks a BLE scan
 * or a classic PIN pairing from the serial's first two characters and the stored connect type.
 * Connection progress arrives as Message events in onEvent. On success the check time is saved,
 * and loadMenuXml either reads the menus on a worker thread and passes them back through the
 * main-thread handler, or asks the presenter to download the program when its folder fails the
 * check. With menus, or after a finished download, openVehicleRightActivity starts
 * VehicleRightActivity and closes this screen.
 */
package com.jallalor.mds.cbz;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.dialog.LoadingPopup;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.novel.VehicleRightActivity;
import com.jallalor.mds.sdk.ble.BleClient;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.ble.BluetoothUtils;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.diagnosis.DiagnosisFileManager;
import com.jallalor.mds.sdk.download.DownloadListener;
import com.jallalor.mds.sdk.httpbean.DownloadVehicle;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.model.IntentTitleLeader;
import com.jallalor.mds.sdk.eol.BleConnectPresenter;
import com.jallalor.mds.sdk.util.DateUtils;
import com.jallalor.mds.sdk.util.MenuConfig;
import com.jallalor.mds.sdk.util.ProgramPathHelper;
import com.jallalor.mds.sdk.view.VehicleMenuView;
import com.jallalor.mds.sdk.vin.VinUtils;
import com.jallalor.mds.sdk.vin.bean.MatchVin.CountryBrandInfo;
import com.jallalor.mds.sdk.vin.bean.RouteMenuTable;
import com.jallalor.mds.sdk.widget.LoadingDialog;
import com.jallalor.mds.sdk.xml.model.VehicleMenu;
import com.jallalor.mds.utils.DiagnosisUtils;
import com.jallalor.mds.widget.AlertDialogFactory;
import com.jallalor.mds.widget.DownloadDialog;
import com.ruffian.library.widget.RTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CbzBleConnectActivity extends BaseActivity implements VehicleMenuView, DownloadListener {
    /**
     * Built in the constructor with no Looper argument, so it posts to the looper of the thread
     * creating the activity, which the framework does on the main thread; this lets the menu
     * worker hand its list to UI code.
     */
    private Handler handler;
    public RTextView notConnectInfoView;

    /**
     * Comes from the "DefaultSN" extra; startConnect takes its first two characters, so it must
     * hold at least two or substring throws.
     */
    public String vciSerialNumber;
    /**
     * Supplies the client path, name and version; countryBrandInfo supplies the country and brand
     * used to build paths and match route menus.
     */
    public DownloadVehicle downloadVehicle;
    public CountryBrandInfo countryBrandInfo;
    public TextView lastCheckTimeView;

    public BleConnectPresenter presenter;
    /**
     * showLoadingPopup dismisses any previous popup before making a new one, and onEvent closes it
     * on codes 1, 2, 6, 7 and 8.
     */
    public LoadingPopup loadingPopup;
    /**
     * Shared by both dialog builders; showConnectFailDialog checks it, so a second failure event
     * does not stack a dialog over one already open.
     */
    private AlertDialogFactory alertDialog = null;

    public CbzBleConnectActivity(){
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what 101 is handled; any other what value is ignored.
                switch (msg.what) {
                    // menu list loaded on the worker thread
                    case 101:
                        // A failed cast, or an exception thrown while handling the list, falls
                        // back to an empty list, which leads to the download prompt instead of a
                        // crash.
                        try {
                            ArrayList<VehicleMenu> list = (ArrayList<VehicleMenu>) msg.obj;
                            onLoadMenuXmlDataResult(list);
                        } catch (Exception e) {
                            onLoadMenuXmlDataResult(new ArrayList<>());
                        }
                        break;
                }

            }
        };
    }
    private void startConnect() {
        BluetoothConnectManager bluetoothConnectManager = BluetoothConnectManager.getInstance();
        // Any current link is dropped first. If the manager still reports a connection afterwards,
        // the code goes straight to saving the check time and loading menus.
        bluetoothConnectManager.disconnect();
        if (!BluetoothConnectManager.getInstance().isConnected()) {
            String prefix = vciSerialNumber.substring(0, 2);
            bluetoothConnectManager.setAutoReconnect(false);
            bluetoothConnectManager.setAutoConnect(false);
            // serials starting with "90" or connect type 2 go through the BLE client
            if (prefix.equals("90") || mSharedFileUtils.getCbbConnectType() == 2) {
                // Without an available BLE client the user only gets a toast and no connection
                // starts.
                if (!BleClient.getInstance().isAvailable()) {
                    ToastUtils.showToast(this, getString(R.string.s_device_ble));
                    return;
                }
                connectVci(vciSerialNumber);
            } else {
                // Any other serial prefix, with a connect type other than 2, uses classic pairing.
                pairWithDefaultPin();
            }
        } else {
            recordCheckTimeAndLoad();
        }
    }

    /**
     * Sets the device to pair with and a fixed four-digit PIN before calling pairDevice; no result
     * is returned here, the method only starts pairing.
     */
    private void pairWithDefaultPin() {
        BluetoothConnectManager bluetoothConnectManager = BluetoothConnectManager.getInstance();
        bluetoothConnectManager.setAutoConnect(false);
        bluetoothConnectManager.setAutoReconnect(false);
        bluetoothConnectManager.setConnectSn(BluetoothUtils.BtReflect.reflectName(""));
        bluetoothConnectManager.setPin("0000");
        bluetoothConnectManager.pairDevice();
    }

    /**
     * Points ProgramPathHelper at rootDir + client path + separator before anything reads from it.
     * When checkPath accepts the folder, the menus load off the UI thread and return as what 101
     * through handler; otherwise the presenter downloads into that same path, passed as both path
     * arguments.
     */
    private void loadMenuXml() {
        String path = AppDirectories.rootDir+downloadVehicle.getClientPath()+File.separator;
        ProgramPathHelper.setRootPath(path);
        DiagnosisFileManager fileManager = DiagnosisFileManager.getInstance();
        if (fileManager.checkPath(path,true)){
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<VehicleMenu> vehicleMenus = fileManager.loadMenus(DiagnosisFileManager.defaultSerial);
                    Message message = new Message();
                    message.what = 101;
                    message.obj = vehicleMenus;
                    handler.sendMessage(message);
                }
            });
            // shutdown lets the queued task finish and then ends the thread, so each call creates
            // and releases one worker.
            executor.shutdown();
        }else{
            presenter.download(path,path, true);
        }
    }

    /**
     * Resets the BLE client and starts a scan for the given serial, then shows the cancellable
     * loading popup.
     */
    private void connectVci(String vciSn) {
        BleClient bleClient = BleClient.getInstance();
        bleClient.resetConnection();
        bleClient.startScan(vciSn, false);
        showLoadingPopup();
    }

    /**
     * Returns the first route entry whose English brand equals "country/brand" or whose image name
     * equals "brand.png", ignoring case; for example country "CN" and brand "Foo" match an entry
     * with enBrand "cn/foo" whatever its image. Returns null when the list is null, empty, or has
     * no match.
     */
    private RouteMenuTable findRouteMenu(CountryBrandInfo countryBrandInfo) {
        List<RouteMenuTable> menus = VinUtils.getRouteMenus();
        String path = countryBrandInfo.getCountry() + File.separator + countryBrandInfo.getBrand();
        String icon = countryBrandInfo.getBrand() + ".png";
        if (menus != null && menus.size() > 0) {
            for (RouteMenuTable menu : menus) {
                if (menu.getEnBrand().equalsIgnoreCase(path) || menu.getImgName().equalsIgnoreCase(icon)) {
                    return menu;
                }
            }
        }
        return null;
    }

    /**
     * The old popup is always dismissed first; nothing new is shown if already connected or if the
     * activity is finishing, so no window is attached to a closing activity. Cancelling the popup
     * disconnects the BLE client.
     */
    private void showLoadingPopup() {
        if (loadingPopup != null && loadingPopup.isShowing()) {
            loadingPopup.dismiss();
        }
        if (BluetoothConnectManager.getInstance().isConnected()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        loadingPopup = new LoadingPopup(this);
        loadingPopup.setOnCancel(() -> BleClient.getInstance().disconnect());
        if (!loadingPopup.isShowing()) {
            loadingPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void initData() {
        // Needs extras: getExtras returns null when the activity is started without them, and the
        // following getString would then throw.
        Bundle bundle = getIntent().getExtras();
        vciSerialNumber = bundle.getString("DefaultSN");
        downloadVehicle = bundle.getParcelable("DownloadVehicle");
        countryBrandInfo = bundle.getParcelable("CountryBrandInfo");
        // The activity is its own click listener for the scan and OBD buttons; onClick dispatches
        // on their ids.
        findViewById(R.id.rt_begin_scan).setOnClickListener(this);
        findViewById(R.id.tv_find_obd_interface).setOnClickListener(this);
        lastCheckTimeView = findViewById(R.id.tv_last_check_time);
        notConnectInfoView = findViewById(R.id.rt_not_connect_info);
        TextView vciNumberView = findViewById(R.id.tv_vci_number);
        vciNumberView.setText(vciSerialNumber);
        presenter = new BleConnectPresenter(this,this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cbz_ble_connect);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rt_begin_scan:
                startConnect();
                break;
            case R.id.tv_find_obd_interface:
                startActivity(FindObdActivity.class);
                break;
        }
    }

    @Override
    @Subscribe(priority = 1000, threadMode = ThreadMode.MAIN)
    public void onEvent(Message event) {
        // Each event first refreshes the shown connection state, whatever its code. Codes 2 and 7
        // only close the popup, 6 and 8 also offer a retry, 10 restarts the connection, and other
        // codes only update the state.
        updateVciConnectState(BluetoothConnectManager.getInstance().isConnected());
        switch (event.what) {
            case 2:
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    loadingPopup.dismiss();
                }
                break;
            case 1:
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    loadingPopup.dismiss();
                }
                // The branch for 1 stores the serial as both the VCI and primary serial on the
                // manager before saving the check time and loading menus.
                BluetoothConnectManager manager = BluetoothConnectManager.getInstance();
                manager.setVciSerialNumber(vciSerialNumber);
                manager.setPrimarySerialNumber(vciSerialNumber);
                recordCheckTimeAndLoad();
                break;
            case 6:
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    loadingPopup.dismiss();
                }
                showConnectFailDialog();
                break;
            case 8:
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    loadingPopup.dismiss();
                }
                showConnectFailDialog();
                break;
            case 10:
                startConnect();
                break;
            case 7:
                if (loadingPopup != null && loadingPopup.isShowing()) {
                    loadingPopup.dismiss();
                }
                break;
        }
    }

    @Override
    public void showMenuLoading() {
        LoadingDialog.show(getActivity(), getString(R.string.wait_hint), false, false, null);
    }

    @Override
    public void onLoadMenuXmlDataResult(List<VehicleMenu> menus) {
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
        if (menus == null || menus.size() == 0) {
            showDownloadPrompt(getString(R.string.str_alert_info_vehicle_notitle), getString(R.string.str_vehicle_program_file_err));
            return;
        }
        openVehicleRightActivity();
    }

    @Override
    public void downloadFinish(VehicleData item) {
        openVehicleRightActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        // The not-connected notice is only hidden here, never shown again.
        if (BluetoothConnectManager.getInstance().isConnected()) {
            notConnectInfoView.setVisibility(View.INVISIBLE);
        }
        long lastCheckTime = mSharedFileUtils.getLastCheckTime();
        // The stored value is the epoch millis saved by recordCheckTimeAndLoad; 0 or less leaves
        // the label as the layout has it.
        if (lastCheckTime > 0) {
            lastCheckTimeView.setText(String.format("上次检测：%s", DateUtils.formatTime(lastCheckTime)));
            lastCheckTimeView.setVisibility(View.VISIBLE);
        }
    }

    public void updateTitle() {
        mTitleView.setTitle(downloadVehicle.getName(), 0);
    }

    public void recordCheckTimeAndLoad() {
        // The time is saved before loading, so it is recorded even when the menus turn out missing
        // and a download is prompted.
        mSharedFileUtils.setLastCheckTime(System.currentTimeMillis());
        loadMenuXml();
    }

    /**
     * The dialog title is always the caption resource; title is only forwarded, with message, to
     * DownloadDialog when the user agrees. Back and outside taps cannot close it, and because it
     * is stored in alertDialog, showConnectFailDialog stays silent while it is open.
     */
    public void showDownloadPrompt(final String title, final String message) {
        AlertDialogFactory.AlertDialogBuilder alertDialogBuilder = new AlertDialogFactory.AlertDialogBuilder(context);
        alertDialogBuilder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(context.getString(R.string.bn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startDownload(title, message, downloadVehicle);
            }
        });
        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setOwnerActivity(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public void showConnectFailDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        AlertDialogFactory.AlertDialogBuilder alertDialogBuilder = new AlertDialogFactory.AlertDialogBuilder(context);
        alertDialogBuilder.setTitle(getResources().getString(R.string.str_alert_info_caption));
        alertDialogBuilder.setMessage(getString(R.string.bluretooth_connect_fail));
        alertDialogBuilder.setPositiveButton(context.getString(R.string.str_try_connect), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Retry runs startConnect again, which disconnects and starts the whole route
                // choice over.
                startConnect();
            }
        });
        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setOwnerActivity(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public void openVehicleRightActivity() {
        String rootPath = AppDirectories.rootDir;
        String programPath = rootPath + downloadVehicle.getClientPath() + File.separator;
        String programBrandPath = countryBrandInfo.getCountry() + File.separator + countryBrandInfo.getBrand() + File.separator;
        RouteMenuTable routeMenu = findRouteMenu(countryBrandInfo);
        // Strips the country/brand segment: rootDir "/data/app/", client path "CN/Foo/V2", country
        // "CN" and brand "Foo" give programPath "/data/app/CN/Foo/V2/", brand path "CN/Foo/" and
        // basePath "/data/app/V2/". replace removes every occurrence, and nothing when the client
        // path lacks that segment.
        String basePath = programPath.replace(programBrandPath, "");

        IntentTitleLeader leader = new IntentTitleLeader();
        Map<Integer, String> mapLeader = new HashMap<>();
        // MenuConfig.menuMap is static shared state: it is cleared, rebuilt with the vehicle name
        // through appendMapEntry, reassigned, and copied into mapLeader so the leader carries its
        // own map.
        MenuConfig.menuMap.clear();
        mapLeader.putAll(MenuConfig.menuMap = DiagnosisUtils.appendMapEntry(MenuConfig.menuMap, downloadVehicle.getName()));
        leader.setMapLeader(mapLeader);
        leader.setTitleString(countryBrandInfo.getCountry());

        // Uses the same path and icon name that findRouteMenu matched on, with the downloaded
        // program's version.
        VehicleMenu menu = new VehicleMenu();
        menu.setPath(countryBrandInfo.getCountry() + File.separator + countryBrandInfo.getBrand());
        menu.setIcon(countryBrandInfo.getBrand() + ".png");
        menu.setVersion(downloadVehicle.getVersionNum());
        Intent intent = new Intent(this, VehicleRightActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("vehicle_menu", menu);
        // routeMenu is null when findRouteMenu finds no entry, and is passed on as null.
        bundle.putParcelable("route_menu", routeMenu);
        bundle.putString("DiagnosisProgramPath", programPath);
        bundle.putSerializable("titleLeader", leader);
        bundle.putString("activeName", downloadVehicle.getName());
        bundle.putString("BrandName", countryBrandInfo.getCountry() + File.separator + countryBrandInfo.getBrand());
        bundle.putSerializable("BaseDiagnosisProgramPath", basePath);
        bundle.putString(AppDirectories.titleKey, "");
        bundle.putString("scantype", "home");
        bundle.putInt("VEHICLE_IDENTIFY", 1001);
        intent.putExtras(bundle);
        startActivity(intent);
        // finish removes this screen, so going back from the vehicle screen does not return here.
        finish();
    }

    public void startDownload(String title, String message, DownloadVehicle item) {
        // This activity is the listener, so the dialog's downloadFinish callback opens the vehicle
        // screen.
        downloadDialog = new DownloadDialog(getActivity(), title, message, item, mSharedFileUtils);
        downloadDialog.setDownloadListener(this);
        downloadDialog.setCancelable(false);
        downloadDialog.show();
    }
    /**
     * Package-private and assigned in startDownload; holds the most recent download dialog.
     */
    DownloadDialog downloadDialog;

    @Override
    public void deleteFinish(int position) {

    }

    @Override
    public void cancelDownload() {

    }
}
