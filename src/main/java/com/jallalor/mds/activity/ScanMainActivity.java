/*
 * Runs the scan app's main screen: it shows network and Bluetooth status icons, hosts a fragment
 * stack that starts at the home fragment, opens contact and exit dialogs, and connects the
 * background services. onCreate builds the layout, subscribes to status bundles, registers with
 * EventBus and sets the click handlers. onResume settles the device serial number, restores the
 * login and debug flags, then binds the data-transfer, feedback, check-upload and resource-update
 * services. When the data-transfer service connects, it is stored on the application, given to the
 * protocol manager and used to start connecting to the bonded VCI device, and only then is the
 * heartbeat service bound. onDestroy unbinds all five connections.
 */
package com.jallalor.mds.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ScanBaseActivity;
import com.jallalor.mds.fragment.BackPressFragment;
import com.jallalor.mds.fragment.HomeFragment;
import com.jallalor.mds.fragment.ScanResultFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.manager.BluetoothDataManager;
import com.jallalor.mds.manager.DeviceInfoManager;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.ble.BluetoothUtils;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.common.storage.StorageHelper;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.ClickUtils;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.feedback.DiagnoseLogManager;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.lifecycle.LifecycleHelper;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.protocol.ProtocolManager;
import com.jallalor.mds.sdk.scan.manager.DsSpecialFunctionManager;
import com.jallalor.mds.sdk.scan.service.CheckUploadService;
import com.jallalor.mds.sdk.scan.service.HeartbeatService;
import com.jallalor.mds.sdk.scan.service.ResourceUpdateService;
import com.jallalor.mds.sdk.scanPhone.utils.MMKVUtils;
import com.jallalor.mds.sdk.vci.device.VciDeviceHelper;
import com.jallalor.mds.sdk.view.video.player.VideoPlayerLauncher;
import com.jallalor.mds.sdk.view.video.player.options.VideoPlayerHelper;
import com.jallalor.mds.sdk.vin.bean.RspDiagnoseUpload;
import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * mSharedFileUtils, context, getActivity and the fragment helpers popToRoot, pushFragment,
 * pushFragmentOfClass and instantiateFragmentWithArgs are not declared here and come from
 * ScanBaseActivity.
 */
public class ScanMainActivity extends ScanBaseActivity {

    private LinearLayout contactLayout;
    /**
     * Its enabled state shows whether the network is up and is switched only on the UI thread by
     * handleStatusBroadcast.
     */
    private ImageView networkStatusView;


    /**
     * Enabled on Bluetooth status 1 and disabled on status 2; any other status leaves it as it
     * was.
     */
    private ImageView bluetoothStatusView;

    /**
     * Exit dialog, created again on every exit click; it stays null until the first click, which
     * dismissExitDialog checks for.
     */
    private BluetoothDataManager bluetoothDataManager;
    /**
     * Contact dialog, created again by each showContactDialog call; it is null before that, which
     * dismissContactDialog checks for.
     */
    private DeviceInfoManager deviceInfoManager;

    /**
     * Set only in checkUploadConnection.onServiceConnected and null until then, as are the two
     * fields below in their own connections.
     */
    private CheckUploadService checkUploadService;
    private HeartbeatService heartbeatService;
    private ResourceUpdateService resourceUpdateService;

    /**
     * Set from outside through setCurrentFragment; onKeyDown sends the back key to it only when it
     * implements BackPressFragment.
     */
    private Fragment currentFragment;
    private View exitView;


    /**
     * handleStatusBroadcast does not assume it runs on the main thread, so every view change it
     * makes is posted with runOnUiThread.
     */
    private void listenConnectStatus() {
        cn.leo.messenger.MagicMessenger.subscribe("connect_status", this::handleStatusBroadcast);
    }



    /**
     * BIND_AUTO_CREATE starts the service if it is not running, so binding alone is enough to get
     * an instance.
     */
    private void bindResourceUpdateService() {
        Intent intent = new Intent(ScanMainActivity.this, ResourceUpdateService.class);
        bindService(intent, resourceUpdateConnection, BIND_AUTO_CREATE);
    }

    /**
     * This binding is the entry point of the start-up chain: its connect callback goes on to bind
     * the heartbeat service.
     */
    private ServiceConnection dataTransferConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onDataTransferConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the application's reference keeps other callers from using a service that
            // has gone away.
            C90Application.getInstance().setDataTransferService(null);
        }
    };

    private ServiceConnection feedbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works for a binder from the same process.
            FeedbackService binder = ((FeedbackService.FeadBackBinder) service).getService();
            // The diagnose manager is created with a fixed project code, the shared storage and
            // the flavor name before the service is published on the application.
            binder.createDiagnoseManager("0180298", mSharedFileUtils, "IMS_HJG_C100");
            C90Application.getInstance().setFeedbackService(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            C90Application.getInstance().setFeedbackService(null);
        }
    };

    /**
     * Starts the video player with a default player config, straight from onCreate.
     */
    private void openVideoPlayer() {
        VideoPlayerHelper helper = new VideoPlayerHelper();
        helper.playerConfig = new NEPlayerConfig();
        VideoPlayerLauncher.start(this, helper);
    }

    private ServiceConnection checkUploadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is configured with its folder, project name and storage first, and only
            // then handed to the application, so others never see it unconfigured.
            checkUploadService = ((CheckUploadService.CheckUploadBinder) service).getService();
            checkUploadService.setProjectFolderName("HJG_C100");
            checkUploadService.setProjectName("IMS_HJG_C100");
            checkUploadService.setSharedFileUtils(mSharedFileUtils);
            C90Application.getInstance().setCheckUploadService(checkUploadService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private ServiceConnection heartbeatConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            heartbeatService = ((HeartbeatService.StateUploadBinder) service).getService();
            // The heartbeat is only started by the IMS_SCAN flavor
            if (TextUtils.equals("IMS_SCAN", "IMS_HJG_C100")) {
                heartbeatService.setSharedUtilsToStartHeartbeat(mSharedFileUtils, "IMS_HJG_C100");
            }
            // The service is published on the application before its transfer service and activity
            // are set.
            C90Application.getInstance().setHeartbeatService(heartbeatService);
            // The transfer service is already stored by now, because bindHeartbeatService is only
            // called from onDataTransferConnected after setDataTransferService.
            heartbeatService.setBluetoothService(C90Application.getInstance().getDataTransferService());
            heartbeatService.setActivity(getActivity());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private ServiceConnection resourceUpdateConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            resourceUpdateService = ((ResourceUpdateService.ResourceUpdateBinder) service).getService();
            resourceUpdateService.setSharedFileUtils(mSharedFileUtils);
            resourceUpdateService.setBuildFlavor("IMS_HJG_C100");
            // The alarm is registered last, once storage and flavor are set.
            resourceUpdateService.registerAlarm();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // Hands the stored VCI devices to the connect manager and starts connecting to the default one
    private void pushBoundDevice(DataTransferService dataTransferService) {
        BluetoothConnectManager connectManager = BluetoothConnectManager.getInstance();
        VciDevice bondedDevice = null;
        ArrayList<VciDevice> vciDevices = new ArrayList<>();
        String bondedDeviceJson = mSharedFileUtils.getBondedVciDevicesJson();
        // With no stored JSON, the device list stays empty and bondedDevice stays null, so the
        // method ends without touching the connect manager.
        if (!TextUtils.isEmpty(bondedDeviceJson)) {
            // Gson builds an ArrayList for a List type, which is why this cast holds.
            vciDevices = (ArrayList<VciDevice>) GsonUtils.fromJson(bondedDeviceJson, new TypeToken<List<VciDevice>>() {
            }.getType());
            bondedDevice = VciDeviceHelper.getVciDevice(mSharedFileUtils);
        }

        // Without a default device nothing is set up, even when the stored list has entries.
        if (bondedDevice != null) {
            List<BandVci> bandVcis = new ArrayList<>();
            // Each stored device becomes a BandVci carrying its address, default flag, serial
            // number and pairing password.
            for (VciDevice vciDevice : vciDevices) {
                BandVci device = new BandVci();
                device.setBluetoothadd(vciDevice.getBluetoothadd());
                device.setIsdefault(vciDevice.getIsdefault());
                device.setVcisn(vciDevice.getVcisn());
                device.setPairingpwd(vciDevice.getPairingpwd());
                bandVcis.add(device);
            }

            connectManager.setContext(this);
            // The stored address is turned into MAC address form before the manager gets it.
            String macAddress = BluetoothUtils.BtReflect.toMacAddress(bondedDevice.getBluetoothadd());
            connectManager.setAddress(macAddress);
            connectManager.setPin(bondedDevice.getPairingpwd());
            connectManager.setVciSerialNumber(bondedDevice.getVcisn());
            connectManager.setBandVcis(bandVcis);
            // Data received over Bluetooth is routed to the transfer service.
            connectManager.setReceiveDataListener(dataTransferService);

            // A live connection is left alone; only when disconnected is auto-reconnect turned on
            // and a scan started.
            if (!connectManager.isConnected()) {
                connectManager.setAutoReconnect(true);
                connectManager.startScan();
            }

        }
    }

    private void bindCheckUploadService() {
        Intent intent = new Intent(ScanMainActivity.this, CheckUploadService.class);
        bindService(intent, checkUploadConnection, BIND_AUTO_CREATE);
    }

    private void bindDataTransferService() {
        Intent intent = new Intent(ScanMainActivity.this, DataTransferService.class);
        bindService(intent, dataTransferConnection, BIND_AUTO_CREATE);
    }

    private void initSpecialFunctions() {
        // Both flags are written as true and then read back, so the manager below always gets the
        // stored values.
        mSharedFileUtils.setNavigateBarVisible(true);
        mSharedFileUtils.setAppMonitorEnabled(true);
        DsSpecialFunctionManager.getInstance().setNavigateBarVisible(this, mSharedFileUtils.isNavigateBarVisible());
        DsSpecialFunctionManager.getInstance().setAppMonitor(ScanMainActivity.this, "com.jallalor.mds.hjgc100", mSharedFileUtils.isAppMonitorEnabled(), mSharedFileUtils.isNavigateBarVisible(), 12);
    }

    /**
     * 绑定反馈服务
     */
    private void bindFeedbackService() {
        Intent service = new Intent(this, FeedbackService.class);
        bindService(service, feedbackConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 显示设备信息 和 联系人信息
     */
    private void showContactDialog() {
        // Opening the contact dialog closes the exit dialog, so at most one of the two is shown.
        deviceInfoManager = new DeviceInfoManager(context);
        deviceInfoManager.show();
        dismissExitDialog();
    }

    private void initTransferHelper(DataTransferService transferService) {
        ProtocolManager helper = ProtocolManager.getInstance();
        // The application context is used because the protocol manager singleton outlives this
        // activity.
        helper.init(getApplicationContext());
        helper.setDataTransferService(transferService);
    }

    /**
     * Keys and type values of the bundles on the "connect_status" channel.
     */
    private static final String KEY_NET_STATUS = "net_status";

    private static final String KEY_LISTEN_TYPE = "type";

    private static final String LISTEN_TYPE_NET = "internet";

    private static final String LISTEN_TYPE_BLUETOOTH = "bluetooth";

    private void handleStatusBroadcast(final Bundle bundle) {
        // A null bundle or a bundle without a type is ignored, and an unknown type matches no
        // case, so nothing changes.
        if (bundle == null) {
            return;
        }
        String type = bundle.getString(KEY_LISTEN_TYPE);
        if (type == null) {
            return;
        }
        switch (type) {
            case LISTEN_TYPE_BLUETOOTH:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bundle.getInt("bluetooth_status") == 1) {
                            bluetoothStatusView.setEnabled(true);
                        } else if (bundle.getInt("bluetooth_status") == 2) {
                            bluetoothStatusView.setEnabled(false);
                        }
                        // Every Bluetooth status event also closes both dialogs, whatever the
                        // status was.
                        dismissContactDialog();
                        dismissExitDialog();
                    }
                });
                break;
            case LISTEN_TYPE_NET:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Bundle.getInt gives 0 for a missing key, so a bundle without net_status
                        // shows the network as down, while any non-zero value such as 1 shows it
                        // as up.
                        if (bundle.getInt(KEY_NET_STATUS) != 0) { //网络可用
                            networkStatusView.setEnabled(true);
                        } else {
                            networkStatusView.setEnabled(false);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Called only once the data-transfer service is connected.
     */
    private void bindHeartbeatService() {
        Intent intent = new Intent(this, HeartbeatService.class);
        intent.putExtra("APPID", "YOUR_APP_ID");
        bindService(intent, heartbeatConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏导航栏
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The project name is set before storage is set up and before any service is bound.
        AppConfig.projectName = "IMS_HJG_C100";
        // 初始化存储并设置默认序列号
        StorageHelper.init(getApplication());
        // A default serial number is set here; onResume can replace it with a stored one.
        StorageHelper.deviceSerialNumber = StorageHelper.getDefaultSerialNumber();
        PushAgent pushAgent = PushAgent.getInstance(context);
        String registrationId = pushAgent.getRegistrationId();
        // When no push registration ID exists yet, the application's push setup is run.
        if (registrationId.isEmpty()) {
            C90Application.getInstance().initUmeng();
        }
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activaty_scan_main);
        openVideoPlayer();
        networkStatusView = (ImageView) findViewById(R.id.network_status_iv);
        // Both icons start disabled until the first status broadcast arrives.
        networkStatusView.setEnabled(false);
        bluetoothStatusView = (ImageView) findViewById(R.id.bluetooth_status_iv);
        bluetoothStatusView.setEnabled(false);
        exitView = findViewById(R.id.scan_exit_iv);
        contactLayout = (LinearLayout) findViewById(R.id.btn_contact_layout);
        listenConnectStatus();
        // The stack is cleared first, so the home fragment becomes its only entry.
        popToRoot();
        pushFragmentOfClass(HomeFragment.class, true);
        // BaseActivity registers every page: register only when it has not
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 点击退出
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated fast clicks are dropped, so they cannot stack several dialogs.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // Opening the exit dialog closes the contact dialog.
                bluetoothDataManager = new BluetoothDataManager(ScanMainActivity.this);
                bluetoothDataManager.show();
                dismissContactDialog();
            }
        });
        // 点击联系人信息
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    return;
                }
                showContactDialog();
            }
        });
        // The lifecycle helper gets the same storage the services use.
        LifecycleHelper.getInstance(this).setSharedFileUtils(mSharedFileUtils);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All five connections are unbound when the activity is destroyed.
        stopAllServices();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果点击返回,那么分发给上个Fragment。
        // 普通Fragment忽略该事件,而可以控制的Fragment可以捕捉该事件.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // When the current fragment implements BackPressFragment, the back key-down is
            // consumed here after onBackPressed is called; other fragments, other keys and key-up
            // events go to the superclass.
            if (currentFragment != null && currentFragment instanceof BackPressFragment) {
                if (((BackPressFragment) currentFragment).onBackPressed()) {

                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current task ID is saved on every resume.
        mSharedFileUtils.recordTaskId(getTaskId());
        // 1. 从KV存储中读取序列号
        MMKVUtils utils = MMKVUtils.INSTANCE;
        String savedSerialNumber = utils.getDSDeviceSn();
        // The KV store's serial number comes first and the fallback serial second; if both are
        // empty, the value already in StorageHelper is kept, such as the default from onCreate.
        if (!TextUtils.isEmpty(savedSerialNumber)) {
            StorageHelper.deviceSerialNumber = savedSerialNumber;
        } else {
            String tempSerialNumber = mSharedFileUtils.readFallbackSerial();
            if (!TextUtils.isEmpty(tempSerialNumber)) {
                StorageHelper.deviceSerialNumber = tempSerialNumber;
                // 将此序列号重新保存到KV中
                utils.saveDSDeviceSn(tempSerialNumber);
            }
        }
        // 2. 将最终确定的序列号统一保存到SharedPreferences
        mSharedFileUtils.saveDeviceSerial(StorageHelper.deviceSerialNumber);
        // 3. 从SharedPreferences中恢复登录状态
        AppConfig.hasLogin = mSharedFileUtils.readLoginState();
        // The debug flag is restored together with the login state on every resume.
        AppConfig.isDebugBuild = mSharedFileUtils.readDebugFlag();
        // The services are bound on every resume; unbinding happens only in onDestroy.
        bindDataTransferService();
        bindFeedbackService();
        bindCheckUploadService();
        bindResourceUpdateService();
        // Navigation bar and app monitor settings are applied again on every resume.
        initSpecialFunctions();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Bundle bundle = new Bundle();
            // The "service" channel gets the stored pause flag together with code 1.
            bundle.putBoolean("onPause", mSharedFileUtils.readPauseFlag());
            bundle.putInt("code", 1);
            cn.leo.messenger.MagicMessenger.post("service", bundle);
        } catch (Exception e) {
            // Any failure while posting is caught, so stopping the activity goes on.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until onCreate has found the layout.
     */
    public void setContactVisibility(int visibility) {
        if (contactLayout != null) {
            contactLayout.setVisibility(visibility);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so its key-up handling is
        // skipped.
        return false;
    }

    /**
     * For this overload nothing is saved and the superclass is not called.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    protected int getContainerId() {
        // Fragments pushed through the base class go into this container.
        return R.id.scan_view_content_rl;
    }

    // 结束推送并杀死当前进程
    protected void killApp() {
        // The push library is told the process is ending before the process is killed; System.exit
        // follows as a second way out.
        JPushInterface.onKillProcess(C90Application.getInstance());
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public void initData() {
    }

    /**
     * 关闭联系人信息弹框
     */
    public void dismissContactDialog() {
        // Dismisses the dialog only when one was created and is still showing.
        if (null != deviceInfoManager && deviceInfoManager.isShowing()) {
            deviceInfoManager.dismiss();
        }
    }

    /**
     * 关闭退出弹框
     */
    public void dismissExitDialog() {
        // Dismisses the dialog only when one was created and is still showing.
        if (null != bluetoothDataManager && bluetoothDataManager.isShowing()) {
            bluetoothDataManager.dismiss();
        }
    }

    public void setCurrentFragment(Fragment fragment) {
        // Whoever shows a fragment must call this, or back key routing goes to a stale fragment.
        currentFragment = fragment;
    }

    public void onDataTransferConnected(IBinder service) {
        // The order below matters: the service is stored on the application first, so the
        // heartbeat bound last can read it back.
        DataTransferService transferService = ((DataTransferService.LocalBinder) service).getService();
        C90Application.getInstance().setDataTransferService(transferService);
        initTransferHelper(transferService);
        pushBoundDevice(transferService);
        bindHeartbeatService();
    }

    /**
     * 扫描记录上传后服务器回答的报告: 显示扫描结果
     */
    @Override
    public void onEvent(Message message) {
        // Only the upload-answered message is handled; its obj must be an RspDiagnoseUpload, or
        // the cast throws.
        if (message.what == DiagnoseLogManager.UPLOAD_ANSWERED) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("rsp_diagnose_upload", (RspDiagnoseUpload) message.obj);
            // The result fragment is pushed on top of the current stack, with the response passed
            // in its arguments.
            pushFragment(instantiateFragmentWithArgs(ScanResultFragment.class, bundle));
        }
    }

    private void stopAllServices() {
        for (ServiceConnection connection : new ServiceConnection[]{dataTransferConnection, feedbackConnection,
                checkUploadConnection, resourceUpdateConnection, heartbeatConnection}) {
            try {
                // unbindService throws IllegalArgumentException for a connection that is not
                // bound, for example the heartbeat connection when the transfer service never
                // connected, so each connection is tried on its own.
                unbindService(connection);
            } catch (IllegalArgumentException e) {
                // 未绑定的服务
            }
        }
    }
}
