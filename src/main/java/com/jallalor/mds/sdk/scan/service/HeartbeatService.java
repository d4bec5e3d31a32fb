/*
 * Bound service that keeps a data transfer listener and an Activity. A client hands these over
 * after binding and getting the instance through StateUploadBinder.getService.
 */
package com.jallalor.mds.sdk.scan.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.datatransfer.IReceiveDataListener;

/**
 * 状态心跳的服务: 扫描主页绑定它并交给它数据传输服务; 心跳只在 IMS_SCAN 产品启动
 */
public class HeartbeatService extends Service {
    private final StateUploadBinder binder = new StateUploadBinder();
    private IReceiveDataListener bluetoothService;
    private Activity activity;

    /**
     * Local binder that returns this service instance to clients in the same process.
     */
    public class StateUploadBinder extends Binder {
        public HeartbeatService getService() {
            return HeartbeatService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setSharedUtilsToStartHeartbeat(SharedPrefsStore sharedFileUtils, String projectName) {
    }

    /**
     * Replaces any listener stored earlier; the object is kept as passed.
     */
    public void setBluetoothService(IReceiveDataListener bluetoothService) {
        this.bluetoothService = bluetoothService;
    }

    /**
     * Holds a reference to the Activity passed in, not a copy.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
