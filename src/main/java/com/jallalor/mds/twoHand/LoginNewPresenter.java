/*
 * Exchanges a refresh token for new access and refresh tokens through the server. On success both
 * tokens are saved in shared preferences before the view is told; otherwise the view gets the
 * failure message.
 */
package com.jallalor.mds.twoHand;

import android.content.Context;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 二手车平台的登录令牌, 结果交给 ITokenView
 */
public class LoginNewPresenter {
    private final ITokenView view;
    private final SharedPrefsStore sharedFileUtils;

    public LoginNewPresenter(Context context, ITokenView view) {
        this.view = view;
        // The same "shared_file" store that other code reads tokens from.
        sharedFileUtils = SharedPrefsStore.getInstance(context, "shared_file");
    }

    /**
     * 以刷新令牌换新的访问令牌与刷新令牌
     */
    public void getToken(String refreshToken) {
        Map<String, Object> params = new HashMap<>();
        params.put("refreshToken", refreshToken);
        OkHttpRequest.getInstance().post(AppConfig.apiV1Url + "/token/refresh", params, new SimpleOkHttpCallback<String>() {
            @Override
            public void onSuccess(Response response, String body) {
                Map<String, Object> answer = GsonUtils.toMap(body);
                // Only the string "10000" counts as success; any other result passes the server's
                // message on as failure text.
                if (!"10000".equals(answer.get("result"))) {
                    view.getTokenFailure(String.valueOf(answer.get("message")));
                    return;
                }
                // data is turned back into JSON to get a plain map of its fields.
                Map<String, Object> data = GsonUtils.toMap(GsonUtils.toJsonStr(answer.get("data")));
                // Both tokens are saved before getTokenSuccess, so the view already finds the new
                // values when it is called.
                sharedFileUtils.setAccessToken((String) data.get("accessToken"));
                sharedFileUtils.setRefreshToken((String) data.get("refreshToken"));
                view.getTokenSuccess();
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                // The exception message, which may be null, is passed as the failure text.
                view.getTokenFailure(e.getMessage());
            }
        });
    }
}
