/*
 * Posts a request asking the server to text a verification code to the phone number read from the
 * view at send time. The view receives the parsed reply on every successful HTTP response, whether
 * or not the server accepted it. Only when the result code signals success does a 60-second
 * countdown start on the view's check-code button. The countdown field is written by the timer
 * callbacks and read through getCountdown, so the two sides see the same seconds value.
 */
package com.jallalor.mds.sdk.login.presenter;

import android.os.CountDownTimer;

import com.jallalor.mds.sdk.base.BaseModel;
import com.jallalor.mds.sdk.httpbean.IdentifyCode;
import com.jallalor.mds.sdk.login.view.ISmsView;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 请求服务器向手机发送验证码; 发送成功后按钮倒计时 60 秒
 */
public class DefaultSmsCodeSender extends BaseModel implements SmsCodeSender {
    private final ISmsView view;
    /**
     * Seconds last shown on the button; 0 before any countdown starts and again after it finishes.
     */
    private int countdown;

    public DefaultSmsCodeSender(ISmsView view) {
        this.view = view;
    }

    @Override
    public void sendSmsCode(String url, String appId, String bizType, String extra) {
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("bizType", bizType);
        params.put("phone", view.getPhoneNumber());
        params.put("extra", extra);
        mOkHttpRequest.post(url, params, new SimpleOkHttpCallback<String>() {
            @Override
            public void onSuccess(Response response, String body) {
                IdentifyCode identifyCode = GsonUtils.fromJson(body, IdentifyCode.class);
                // Only result code 0000 starts the countdown; any other code still reaches the
                // view below and leaves the button enabled.
                if ("0000".equals(identifyCode.getResultcode())) {
                    startCountdown();
                }
                view.onIdentifyCodeResult(identifyCode);
            }
        });
    }

    private void startCountdown() {
        // The button's current label is captured before the countdown overwrites it, so onFinish
        // can put it back.
        final String text = view.getCheckCodeButton().getText().toString();
        view.getCheckCodeButton().setEnabled(false);
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so a partial second still counts: 59001 ms left gives (59001 + 999) /
                // 1000 = 60, and 1 ms left gives 1, so any positive remainder shows at least 1s.
                countdown = (int) ((millisUntilFinished + 999) / 1000);
                view.getCheckCodeButton().setText(countdown + "s");
            }

            @Override
            public void onFinish() {
                // Reset before the label is restored, so getCountdown reports 0 once the button is
                // usable again.
                countdown = 0;
                view.getCheckCodeButton().setText(text);
                view.refreshCheckCodeButton();
            }
        }.start();
    }

    @Override
    public int getCountdown() {
        return countdown;
    }
}
