package com.jallalor.mds.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ScanBaseActivity;
import com.jallalor.mds.manager.BluetoothDataManager;
import com.jallalor.mds.manager.DeviceInfoManager;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.ble.util.MacAddressUtils;
import com.jallalor.mds.sdk.bluetooth.pojo.BandVci;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.httpbean.VciDevice;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.manager.DsSpecialFunctionManager;
import com.jallalor.mds.sdk.scan.service.CheckUploadService;
import com.jallalor.mds.sdk.scan.service.HeartbeatService;
import com.jallalor.mds.sdk.scan.service.ResourceUpdateService;
import com.jallalor.mds.sdk.vci.helper.VciDeviceHelper;
import com.jallalor.mds.sdk.view.video.player.VideoPlayerLauncher;
import com.jallalor.mds.sdk.view.video.player.options.VideoPlayerHelper;
import com.netease.neliveplayer.proxy.config.NEPlayerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Main scan screen. It binds the transfer, feedback, check-upload, heartbeat and resource-update
 * services, publishes most of them on C90Application, and connects to the default stored VCI
 * device.
 */
public class ScanMainActivity extends ScanBaseActivity {

    private LinearLayout contactLayout;
    private ImageView imageView;


    private ImageView bluetoothStatusView;

    private BluetoothDataManager bluetoothDataManager;
    private DeviceInfoManager deviceInfoManager;

    private CheckUploadService checkUploadService;
    private HeartbeatService heartbeatService;
    private ResourceUpdateService resourceUpdateService;

    private Fragment currentFragment;
    private View rootView;


    private void listenConnectStatus() {
        cn.leo.messenger.u6116u8fb3u85a1u715cu68a0u7dd2u8d62.賍螠稺抬郺譈见覿蚞迻鸵沘("connect_status", this::handleStatusBroadcast);
    }



    private void bindResourceUpdateService() {
        Intent intent = new Intent(ScanMainActivity.this, ResourceUpdateService.class);
        bindService(intent, resourceUpdateConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection dataTransferConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onDataTransferConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the application-wide reference so later callers do not get a disconnected
            // service.
            C90Application.getInstance().setDataTransferService(null);
        }
    };

    private ServiceConnection feedbackConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FeedbackService binder = ((FeedbackService.FeadBackBinder) service).getService();
            // The project name matches the one given to the check-upload and resource-update
            // services.
            binder.createDiagnoseManager("0180298", mSharedFileUtils, "IMS_HJG_C100");
            C90Application.getInstance().setFeedbackService(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            C90Application.getInstance().setFeedbackService(null);
        }
    };

    private void openVideoPlayer() {
        VideoPlayerHelper helper = new VideoPlayerHelper();
        helper.playerConfig = new NEPlayerConfig();
        VideoPlayerLauncher.start(this, helper);
    }

    private ServiceConnection checkUploadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is kept both in this field and on the application instance.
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
            C90Application.getInstance().setHeartbeatService(heartbeatService);
            // This reads whatever transfer service the application holds when this callback runs.
            // The transfer connection sets that holder to null on disconnect, so the heartbeat can
            // receive null here, and nothing in this class updates it later.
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
            // Shared utils and the build flavor are set before the alarm is registered.
            resourceUpdateService.registerAlarm();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // Hands the stored VCI devices to the connect manager and starts connecting to the default one
    private void pushBoundDevice(DataTransferService dataTransferService) {
        // One shared manager instance, so settings applied here are seen by every other user of
        // it.
        BluetoothConnectManager connectManager = BluetoothConnectManager.getInstance();
        VciDevice bondedDevice = null;
        ArrayList<VciDevice> tVciDevicesList = new ArrayList<>();
        String bondedDeviceJson = mSharedFileUtils.getBondedVciDevicesJson();
        if (!TextUtils.isEmpty(bondedDeviceJson)) {
            // The cast assumes the parsed list is an ArrayList. The list is used only when a
            // default device is also found.
            tVciDevicesList = (ArrayList<VciDevice>) GsonUtils.fromJson(bondedDeviceJson, new TypeToken<List<VciDevice>>() {
            }.getType());
            bondedDevice = VciDeviceHelper.getDefaultVciDevice(mSharedFileUtils);
        }

        // Nothing is configured without a default device. That includes the case where the stored
        // JSON is empty, which leaves bondedDevice null.
        if (bondedDevice != null) {
            List<BandVci> mBandVciList = new ArrayList<>();
            for (VciDevice tdevice : tVciDevicesList) {
                BandVci device = new BandVci();
                device.setBluetoothadd(tdevice.getBluetoothadd());
                device.setIsdefault(tdevice.getIsdefault());
                device.setVcisn(tdevice.getVcisn());
                device.setPairingpwd(tdevice.getPairingpwd());
                mBandVciList.add(device);
            }

            connectManager.setContext(this);
            // The stored address is normalised before it reaches the connect manager.
            String macAdd = MacAddressUtils.formatMacAddress(bondedDevice.getBluetoothadd());
            connectManager.setMacAddress(macAdd);
            connectManager.setPairingPassword(bondedDevice.getPairingpwd());
            connectManager.setVciSn(bondedDevice.getVcisn());
            // The manager gets every stored device, not only the default one, each copied field by
            // field into a BandVci.
            connectManager.setBandVciList(mBandVciList);
            connectManager.setDataTransferService(dataTransferService);

            // Connecting only when not already connected means a repeated call reconfigures the
            // manager without restarting a live link. Auto-reconnect is switched on only when this
            // call starts the connection.
            if (!connectManager.isConnected()) {
                connectManager.setAutoReconnect(true);
                connectManager.connect();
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
        // Both flags are written before they are read back in the two calls below.
        mSharedFileUtils.setNavigateBarVisible(true);
        mSharedFileUtils.setAppMonitorEnabled(true);
        DsSpecialFunctionManager.getInstance().setNavigateBarVisible(this, mSharedFileUtils.isNavigateBarVisible());
        DsSpecialFunctionManager.getInstance().setAppMonitor(ScanMainActivity.this, "com.jallalor.mds.hjgc100", mSharedFileUtils.isAppMonitorEnabled(), mSharedFileUtils.isNavigateBarVisible(), 12);
    }

}
