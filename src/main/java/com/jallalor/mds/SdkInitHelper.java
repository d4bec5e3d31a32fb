/*
 * Starts third-party SDKs only once privacy rules allow it. MapSdkManager is initialised first,
 * whatever the privacy state. The messaging SDK and Umeng start only if the version code saved in
 * the "shared_file" preferences is at least 258, or if a privacy agreement is recorded there.
 * Baidu map setup is a separate entry point that callers invoke themselves.
 */
package com.jallalor.mds;

import android.app.Application;
import android.content.Context;

import cn.leo.messenger.MessengerSdkManager;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.jallalor.mds.base.InitCallback;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.tools.common.log.LogUtil;
import com.jallalor.mds.sdk.manager.MapSdkManager;
import com.umeng.commonsdk.UMConfigure;

/**
 * 第三方sdk初始化帮助类
 */
public class SdkInitHelper {
    /**
     * 保存的版本号小于258时，需要授权隐私策略后才初始化第三方sdk
     */
    public static boolean isPrivacyAuthNeeded(Context app) {
        int savedVersionCode = SharedPrefsStore.getInstance(app, "shared_file").getAppVersionCode();
        // A stored code of 257 returns true (consent required), while 258 returns false.
        return savedVersionCode < 258;
    }

    /**
     * 初始化百度地图
     */
    public static void initBaiduMap(Application app) {
        //初始化百度地图
        SDKInitializer.initialize(app);
        // Set after initialize so later map calls use BD09LL coordinates.
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    /**
     * 初始化第三方sdk
     */
    public static void initAppSdks(Application app) {
        // Runs before the privacy check, so it happens even when neither branch below starts any
        // SDK.
        MapSdkManager.deviceName().init(new InitCallback());

        // If consent is needed and isAgreePrivacy is false, nothing further starts; calling again
        // after agreement is stored will start both SDKs.
        if (!SdkInitHelper.isPrivacyAuthNeeded(app)) {
            //初始化消息sdk
            MessengerSdkManager.initAppSdks(app);
            //初始化友盟统计
            initUmeng(app);
            LogUtil.d("不需要授权隐私初始化");
        } else if (SharedPrefsStore.getInstance(app, "shared_file").isAgreePrivacy()) {
            //初始化消息sdk
            MessengerSdkManager.initAppSdks(app);
            initUmeng(app);
            LogUtil.d("授权隐私初始化");
        }
    }

    /**
     * 友盟初始化
     */
    private static void initUmeng(Application app) {
        UMConfigure.init(app, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_APP_KEY");
        LogUtil.d("友盟初始化完成");
    }
}
