/*
 * Contract for pages where activation needs login: show a not-logged-in dialog, retry the login,
 * and supply the preference store.
 */
package com.jallalor.mds.sdk.verify.contract;

import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

/**
 * 保存车型激活信息的页面
 */
public interface ActivateInfoStore {
    /**
     * 激活需要登录的页面
     */
    interface LoginCallback {
        void showUnloginDialog();

        void loginAgain();

        SharedPrefsStore getSharedFileUtils();
    }
}
