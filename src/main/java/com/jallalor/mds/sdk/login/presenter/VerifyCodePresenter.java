/*
 * Sends either a username and password or a phone number and SMS code to the server as one JSON
 * post, and turns the reply into calls on the login view. Both entry points build their own
 * credential map and share submit, which adds the app and device fields, shows the view's progress
 * dialog, and dismisses it when a reply is parsed or the network fails. A reply counts as a login
 * only when its result is 10000 and the returned user is not marked as a new device; a new device
 * goes to the view for confirmation with nothing saved.
 */
package com.jallalor.mds.sdk.login.presenter;

import android.app.Dialog;
import android.content.Context;

import com.jallalor.mds.sdk.base.BaseModel;
import com.jallalor.mds.sdk.httpbean.LoginBean;
import com.jallalor.mds.sdk.login.view.ILoginView;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 密码登录与手机验证码登录; 成功时保存用户与 guid
 */
public class VerifyCodePresenter extends BaseModel {
    private final ILoginView view;

    public VerifyCodePresenter(Context context, ILoginView view) {
        this.view = view;
    }

    public void submitPasswordLogin(String url, String appId, String bizType, String extra) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", view.getUsername());
        params.put("password", view.getPassword());
        submit(url, appId, bizType, extra, params, true);
    }

    public void submitPhoneLogin(String url, String appId, String bizType, String extra) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", view.getPhone());
        params.put("code", view.getCode());
        submit(url, appId, bizType, extra, params, false);
    }

    /**
     * The fourth argument, passed as extra by both callers, is sent under the deviceId key.
     */
    private void submit(String url, String appId, String bizType, String deviceId, Map<String, Object> params,
                        final boolean passwordLogin) {
        params.put("appId", appId);
        params.put("bizType", bizType);
        params.put("deviceId", deviceId);
        final Dialog progress = view.getHttpRequestProgress();
        progress.show();
        mOkHttpRequest.post(url, params, new SimpleOkHttpCallback<String>() {
            @Override
            public void onSuccess(Response response, String body) {
                progress.dismiss();
                Map<String, Object> map = GsonUtils.toMap(body);
                // Only a result equal to the string 10000 passes; anything else, including a
                // missing result, shows the server's message instead.
                if (!"10000".equals(map.get("result"))) {
                    view.showLoginError((String) map.get("message"));
                    return;
                }
                // data arrives as a generic Gson map, so it is written back to JSON and parsed
                // again to get a typed LoginBean.
                LoginBean loginBean = GsonUtils.fromJson(GsonUtils.toJsonStr(map.get("data")), LoginBean.class);
                // A new-device reply stops here: no user or guid is saved and onLoginSuccess is
                // not called.
                if (loginBean.isNewDevice()) {
                    view.showDeviceConfirmDialog(loginBean);
                    return;
                }
                // Saving comes first so that anything the view reads from storage during
                // onLoginSuccess is already current.
                saveLogin(loginBean, passwordLogin);
                view.onLoginSuccess(loginBean.getPhone(), loginBean);
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                // super logs the failed URL; the dialog is then closed and the exception message
                // shown as the error.
                super.onRequestFailure(request, e);
                progress.dismiss();
                view.showLoginError(e.getMessage());
            }
        });
    }

    /**
     * 保存登录用户与 guid; 密码登录时保存账号, 记住密码时也保存密码
     */
    private void saveLogin(LoginBean loginBean, boolean passwordLogin) {
        mSharedFileUtils.setLoginUser(GsonUtils.toJsonStr(loginBean));
        mSharedFileUtils.setGuid(loginBean.getGuid());
        // Phone logins stop here, so a username, password and remember flag saved by an earlier
        // password login stay untouched.
        if (!passwordLogin) {
            return;
        }
        mSharedFileUtils.setLoginPswState(view.isPasswordRemembered());
        mSharedFileUtils.setLoginUserName(view.getUsername());
        // With remember off, the stored password is overwritten with an empty string, clearing any
        // earlier saved one.
        mSharedFileUtils.setLoginPassWord(view.isPasswordRemembered() ? view.getPassword() : "");
    }
}
