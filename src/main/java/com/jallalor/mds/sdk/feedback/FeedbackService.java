package com.jallalor.mds.sdk.feedback;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

/**
 * 反馈服务: 持有诊断日志的管理者; 绑定它的页面把它放在 C90Application 上
 */
public class FeedbackService extends Service {
    private final FeadBackBinder binder = new FeadBackBinder();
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

    public void createDiagnoseManager(String appId, SharedPrefsStore sharedFileUtils, String projectId) {
        diagnoseLogManager = new DiagnoseLogManager();
    }

    public DiagnoseLogManager getDiagnoseLogManager() {
        return diagnoseLogManager;
    }
}
