/*
 * Screen side of the login flow: supplies the user's input, shows a progress dialog, and receives
 * errors, success and new-device replies, besides the inherited DeviceCallback.
 */
package com.jallalor.mds.sdk.login.view;

import android.app.Activity;
import android.app.Dialog;

import com.jallalor.mds.sdk.callback.DeviceCallback;
import com.jallalor.mds.sdk.httpbean.LoginBean;

public interface ILoginView extends DeviceCallback {
    Activity getActivity();

    String getUsername();

    String getPassword();

    boolean isPasswordRemembered();

    String getPhone();

    String getCode();

    /**
     * 请求时显示的加载框
     */
    Dialog getHttpRequestProgress();

    /**
     * Receives either the server's message or an exception message, and either may be null.
     */
    void showLoginError(String errMsg);

    void onLoginSuccess(String phone, LoginBean loginBean);

    void onPasswordLoginSuccess(String loginUser);

    void showDeviceConfirmDialog(LoginBean loginBean);
}
