package com.jallalor.mds.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;
import cn.leo.messenger.MessengerUtils;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.ScanBaseActivity;
import com.jallalor.mds.fragment.BackPressFragment;
import com.jallalor.mds.fragment.HomeFragment;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.protocol.ProtocolManager;
import com.jallalor.mds.sdk.scan.service.HeartbeatService;
import com.jallalor.mds.sdk.scanPhone.utils.MMKVUtils;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.StorageHelper;
import com.jallalor.mds.sdk.lifecycle.LifecycleHelper;
import com.jallalor.mds.sdk.util.ClickUtils;
import com.jallalor.mds.bluetooth.BluetoothDataManager;
import com.jallalor.mds.bluetooth.DeviceInfoManager;
import com.umeng.message.PushAgent;
import org.greenrobot.eventbus.EventBus;

/**
 * 代码描述: 诊断的主界面
 */
public class ScanMainActivity extends ScanBaseActivity {
    private ImageView imageView, bluetoothStatusView;
    private BluetoothDataManager bluetoothDataManager;
    private DeviceInfoManager deviceInfoManager;
    private Fragment currentFragment;
    private LinearLayout contactLayout;
    private View rootView;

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
        // A new manager is built on each open, and the exit dialog is closed so only one dialog is
        // shown.
        deviceInfoManager = new DeviceInfoManager(context);
        deviceInfoManager.show();
        dismissExitDialog();
    }

    private void initTransferHelper(DataTransferService transferService) {
        ProtocolManager helper = ProtocolManager.getInstance();
        // ProtocolManager is initialised before it is given the service.
        helper.init(getApplicationContext());
        helper.setDataTransferService(transferService);
    }

    private static final String KEY_NET_STATUS = "net_status";

    private static final String KEY_LISTEN_TYPE = "type";

    private static final String LISTEN_TYPE_NET = "internet";

    private static final String LISTEN_TYPE_BLUETOOTH = "bluetooth";

    private void handleStatusBroadcast(final Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String type = bundle.getString(KEY_LISTEN_TYPE);
        if (type == null) {
            return;
        }
        switch (type) {
            case LISTEN_TYPE_BLUETOOTH:
                // Both branches touch views, so the update is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 1 enables and 2 disables the icon; any other value, or a
                        // missing key (read as 0), leaves it unchanged.
                        if (bundle.getInt("bluetooth_status") == 1) {
                            bluetoothStatusView.setEnabled(true);
                        } else if (bundle.getInt("bluetooth_status") == 2) {
                            bluetoothStatusView.setEnabled(false);
                        }
                        // Any Bluetooth status message closes both the contact and the exit
                        // dialogs, whatever the status value.
                        dismissLoadingDialog();
                        dismissExitDialog();
                    }
                });
                break;
            case LISTEN_TYPE_NET:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing net_status key reads as 0, so the icon is disabled.
                        if (bundle.getInt(KEY_NET_STATUS) != 0) { //网络可用
                            imageView.setEnabled(true);
                        } else {
                            imageView.setEnabled(false);
                        }
                    }
                });
                break;
        }
    }

    private void bindHeartbeatService() {
        Intent heartbeatService = new Intent(this, HeartbeatService.class);
        heartbeatService.putExtra("APPID", "YOUR_APP_ID");
        bindService(heartbeatService, heartbeatConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏导航栏
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        AppConfig.projectName = "IMS_HJG_C100";
        // 初始化存储并设置默认序列号
        StorageHelper.init(getApplication());
        StorageHelper.deviceSerialNumber = StorageHelper.getDefaultSerialNumber();
        PushAgent pushAgent = PushAgent.getInstance(context);
        String registrationId = pushAgent.getRegistrationId();
        // No push registration id yet, so the push SDK is initialised first.
        if (registrationId.isEmpty()) {
            C90Application.getInstance().initUmeng();
        }
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.activaty_scan_main);
        openVideoPlayer();
        imageView = (ImageView) findViewById(R.id.network_status_iv);
        // Both status icons start disabled until the first status broadcast arrives.
        imageView.setEnabled(false);
        bluetoothStatusView = (ImageView) findViewById(R.id.bluetooth_status_iv);
        bluetoothStatusView.setEnabled(false);
        rootView = findViewById(R.id.scan_exit_iv);
        contactLayout = (LinearLayout) findViewById(R.id.btn_contact_layout);
        listenConnectStatus();
        // The stack is cleared first so HomeFragment becomes the root.
        popToRoot();
        pushFragment(HomeFragment.class, true);
        // The subscriber is only registered when the first EventBus check on this activity returns
        // true.
        if (EventBus.getDefault().滀皥椋嬴姷饭阽哏貊冲(this)) {
            EventBus.getDefault().埘颇刄絅(this);
        }
        // 点击退出
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated quick taps are dropped so only one dialog is created.
                if (ClickUtils.isFastClick()) {
                    return;
                }
                bluetoothDataManager = new BluetoothDataManager(ScanMainActivity.this);
                bluetoothDataManager.show();
                // Opening the exit dialog closes the contact dialog.
                dismissLoadingDialog();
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
        LifecycleHelper.getInstance(this).setSharedFileUtils(mSharedFileUtils);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAllServices();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果点击返回,那么分发给上个Fragment。
        // 普通Fragment忽略该事件,而可以控制的Fragment可以捕捉该事件.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A BackPressFragment always consumes BACK, whatever onBackPressed returns; other
            // fragments fall through to the default handling.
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
        mSharedFileUtils.recordTaskId(getTaskId());
        // 1. 从KV存储中读取序列号
        MMKVUtils utils = MMKVUtils.INSTANCE;
        String savedSerialNumber = utils.getDSDeviceSn();
        // Serial number order is: the KV store first, then the fallback file (copied back into
        // KV), else the default set in onCreate.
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
        AppConfig.isDebugBuild = mSharedFileUtils.readDebugFlag();
        // These services are bound again on every resume.
        bindDataTransferService();
        bindFeedbackService();
        bindCheckUploadService();
        bindResourceUpdateService();
        initSpecialFunctions();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Failures while messaging the service are only printed, so onStop still completes.
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("onPause", mSharedFileUtils.readPauseFlag());
            bundle.putInt("code", 1);
            MessengerUtils.send("service", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContactVisibility(int visibility) {
        // This may be called before onCreate has found the layout.
        if (contactLayout != null) {
            contactLayout.setVisibility(visibility);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events are always reported as unhandled, and super is not called.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    @Override
    protected int getContainerId() {
        return R.id.scan_view_content_rl;
    }

    // 结束推送并杀死当前进程
    protected void killApp() {
        // JPush is told before the process is killed.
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
    public void dismissLoadingDialog() {
        if (null != deviceInfoManager && deviceInfoManager.isShowing()) {
            deviceInfoManager.dismiss();
        }
    }

    /**
     * 关闭退出弹框
     */
    public void dismissExitDialog() {
        if (null != bluetoothDataManager && bluetoothDataManager.isShowing()) {
            bluetoothDataManager.dismiss();
        }
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    public void onDataTransferConnected(IBinder service) {
        // The cast only works for a binder returned in the same process by DataTransferService.
        DataTransferService transferService = ((DataTransferService.LocalBinder) service).getService();
        C90Application.getInstance().setDataTransferService(transferService);
        initTransferHelper(transferService);
        // The heartbeat service is bound only after the transfer service is stored and
        // ProtocolManager has it.
        pushBoundDevice(transferService);
        bindHeartbeatService();
    }
}
