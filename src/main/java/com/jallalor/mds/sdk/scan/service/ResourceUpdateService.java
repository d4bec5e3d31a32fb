/*
 * Bound service that schedules itself to be started again once a day. A client binds, gets the
 * instance through ResourceUpdateBinder, and must call setSharedFileUtils before registerAlarm,
 * because registerAlarm writes the first trigger time there.
 */
package com.jallalor.mds.sdk.scan.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

/**
 * 诊断资源更新的服务: 每天由闹钟再启动一次 (时间记在 alarmTime)
 */
public class ResourceUpdateService extends Service {
    private final ResourceUpdateBinder binder = new ResourceUpdateBinder();
    private SharedPrefsStore sharedFileUtils;
    private String buildFlavor;

    public class ResourceUpdateBinder extends Binder {
        public ResourceUpdateService getService() {
            return ResourceUpdateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setSharedFileUtils(SharedPrefsStore sharedFileUtils) {
        this.sharedFileUtils = sharedFileUtils;
    }

    public void setBuildFlavor(String buildFlavor) {
        this.buildFlavor = buildFlavor;
    }

    public void registerAlarm() {
        // The first trigger is one day from now, and the same interval repeats after it. RTC
        // alarms do not wake a sleeping device; they fire when it next wakes.
        long time = System.currentTimeMillis() + AppConfig.oneDayMillis;
        // Request code 0 and the same target intent give an equal PendingIntent, so calling
        // registerAlarm again replaces the earlier alarm instead of adding a second one.
        PendingIntent intent = PendingIntent.getService(this, 0, new Intent(this, ResourceUpdateService.class),
                PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC, time, AppConfig.oneDayMillis, intent);
        // Records only the first trigger time, not the time of each repeat.
        sharedFileUtils.setAlarmTime(time);
    }
}
