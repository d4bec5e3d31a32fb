/*
 * Sets the app-wide API base address in the static AppConfig.apiBaseUrl; the constructor's owner
 * argument is not kept.
 */
package com.jallalor.mds.sdk.account.service;

import com.jallalor.mds.sdk.config.AppConfig;

/**
 * 登录令牌所用的接口地址
 */
public class LoginTokenHelper {
    public LoginTokenHelper(Object owner) {
    }

    public void setApiUrl(String apiUrl) {
        AppConfig.apiBaseUrl = apiUrl;
    }
}
