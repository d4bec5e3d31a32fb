package com.jallalor.mds;

import android.app.Application;

import com.jallalor.mds.sdk.ble.BleClient;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.httpbean.LoginUser;

public class C90Application extends Application {
    private static C90Application instance;
    private LoginUser loginUser;

    public static C90Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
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
}
