/*
 * Bound service that holds the upload project's folder name, the project name and a preferences
 * store. A client binds, gets the service object through CheckUploadBinder.getService, and then
 * passes those values in with the setters. The service only keeps them.
 */
package com.jallalor.mds.sdk.scan.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

/**
 * 检测结果上传的服务: 扫描主页绑定并配置它 (项目与其目录), 检测页由 C90Application 取用
 */
public class CheckUploadService extends Service {
    private final CheckUploadBinder binder = new CheckUploadBinder();
    private String projectFolderName;
    private String projectName;
    private SharedPrefsStore sharedFileUtils;

    /**
     * Local binder: only clients in the same process can use it, and they receive the service
     * object itself.
     */
    public class CheckUploadBinder extends Binder {
        public CheckUploadService getService() {
            return CheckUploadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder instance, so all clients share one service object and
        // its fields.
        return binder;
    }

    public void setProjectFolderName(String projectFolderName) {
        this.projectFolderName = projectFolderName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setSharedFileUtils(SharedPrefsStore sharedFileUtils) {
        this.sharedFileUtils = sharedFileUtils;
    }
}
