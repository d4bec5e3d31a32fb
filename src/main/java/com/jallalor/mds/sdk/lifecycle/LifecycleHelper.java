/*
 * Tracks whether the app is in the foreground by writing a pause flag to a shared preferences
 * store on every activity pause and clearing it on every resume. The single instance is created
 * lazily and registered with the application only on the first getInstance call, so activities
 * passed in later reuse that one registration. The store must be set through setSharedFileUtils
 * before any activity pauses or resumes, since both callbacks write through it.
 */
package com.jallalor.mds.sdk.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

/**
 * 应用在前台还是后台: 页面暂停时记下暂停标志, 恢复时清除 (readPauseFlag)
 */
public class LifecycleHelper implements Application.ActivityLifecycleCallbacks {
    private static LifecycleHelper instance;
    private SharedPrefsStore sharedFileUtils;

    public static synchronized LifecycleHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new LifecycleHelper();
            activity.getApplication().registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void setSharedFileUtils(SharedPrefsStore sharedFileUtils) {
        this.sharedFileUtils = sharedFileUtils;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        sharedFileUtils.setPauseFlag(false);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        sharedFileUtils.setPauseFlag(true);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
