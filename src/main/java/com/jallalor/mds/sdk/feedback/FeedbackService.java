/*
 * Bound service whose binder hands clients the service instance, through which they create and
 * fetch the DiagnoseLogManager.
 */
package com.jallalor.mds.sdk.feedback;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

/**
 * 诊断记录的服务: 扫描主页绑定它并建立本次的 DiagnoseLogManager
 */
public class FeedbackService extends Service {
    private final FeadBackBinder binder = new FeadBackBinder();
    /**
     * Null until createDiagnoseManager is called; each call replaces the previous manager together
     * with any lines it had not yet sent.
     */
    private DiagnoseLogManager diagnoseLogManager;

    public class FeadBackBinder extends Binder {
        public FeedbackService getService() {
            return FeedbackService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void createDiagnoseManager(String appId, SharedPrefsStore sharedFileUtils, String projectName) {
        diagnoseLogManager = new DiagnoseLogManager(appId, sharedFileUtils, projectName);
    }

    public DiagnoseLogManager getDiagnoseLogManager() {
        return diagnoseLogManager;
    }
}
