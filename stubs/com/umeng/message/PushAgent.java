package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng's push agent (see UMConfigure: Umeng's classes fail bytecode verification
 * under Robolectric). A device is registered once the app registers it; no push arrives here.
 */
public class PushAgent {
    private static PushAgent instance;
    private String registrationId = "";

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /**
     * @return 设备的推送注册号, 注册前为空
     */
    public String getRegistrationId() {
        return registrationId;
    }

    public void register() {
        registrationId = java.util.UUID.randomUUID().toString();
    }

    /**
     * 推送统计: 这里不发送
     */
    public void onAppStart() {
    }
}
