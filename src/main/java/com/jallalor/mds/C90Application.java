/*
 * Holds process-wide state for the app: a static self-reference, the logged-in user, and service
 * objects that other screens bind and then hand in through the setters, so each service getter
 * returns null until its setter has run. onCreate records every created activity in a list so that
 * finishAllActivities can close them together. It then prepares the Bluetooth clients and starts
 * the SDKs through SdkInitHelper. The map SDK is started here only when SdkInitHelper reports that
 * no privacy consent is still pending.
 */
package com.jallalor.mds;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jallalor.mds.sdk.datatransfer.DataTransferService;
import com.jallalor.mds.sdk.datatransfer.IReceiveDataListener;
import com.jallalor.mds.sdk.feedback.FeedbackService;
import com.jallalor.mds.sdk.ble.BleClient;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.scan.service.CheckUploadService;
import com.jallalor.mds.sdk.scan.service.HeartbeatService;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class C90Application extends Application {
    /**
     * Assigned at the start of onCreate; getInstance returns null before the Application object
     * has been created.
     */
    private static C90Application instance;
    private LoginUser loginUser;
    private IReceiveDataListener dataTransferService;
    private FeedbackService feedbackService;
    private CheckUploadService checkUploadService;
    private HeartbeatService heartbeatService;
    /**
     * Activities are added on creation and removed on destruction by the callbacks registered in
     * onCreate, so the list holds the activities not yet destroyed.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static C90Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so any call to getInstance made during the setup steps
        // below already sees this object.
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        // VCI 的连接: BLE 客户端与经典蓝牙的广播接收
        BleClient.getInstance().init(this);
        BluetoothConnectManager.getInstance().setContext(this);
        // A later run (privacy already agreed) starts the SDKs here; a first run waits for the dialog.
        SdkInitHelper.initAppSdks(this);
        if (!SdkInitHelper.isPrivacyAuthNeeded(this)) {
            SdkInitHelper.initBaiduMap(this);
        }
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(LoginUser loginUser) {
        this.loginUser = loginUser;
    }

    /**
     * 接收VCI数据的服务, 由扫描主页绑定后设置, 之前为 null
     */
    public IReceiveDataListener getDataTransferService() {
        return dataTransferService;
    }

    /**
     * Takes the concrete DataTransferService but stores it as the IReceiveDataListener that the
     * getter returns.
     */
    public void setDataTransferService(DataTransferService dataTransferService) {
        this.dataTransferService = dataTransferService;
    }

    /**
     * 诊断记录的服务, 由扫描主页绑定后设置, 之前为 null
     */
    public FeedbackService getFeedbackService() {
        return feedbackService;
    }

    public void setFeedbackService(FeedbackService feedbackService) {
        this.feedbackService = feedbackService;
    }

    public void setCheckUploadService(CheckUploadService checkUploadService) {
        this.checkUploadService = checkUploadService;
    }

    public void setHeartbeatService(HeartbeatService heartbeatService) {
        this.heartbeatService = heartbeatService;
    }

    /**
     * 友盟推送: 启动 SDK 并注册本设备
     */
    public void initUmeng() {
        // Initialises the push SDK as a phone device, then registers this device with PushAgent;
        // onCreate does not call this method, so push starts only when another caller invokes it.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APP_KEY");
        PushAgent.getInstance(this).register();
    }

    public void finishAllActivities() {
        // Loops over a copy, so removals made by onActivityDestroyed cannot change the list while
        // it is being walked.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
