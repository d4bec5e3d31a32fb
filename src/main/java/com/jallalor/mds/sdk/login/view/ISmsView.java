/*
 * Screen side of the SMS code flow: supplies the phone number and button, and receives the
 * server's reply.
 */
package com.jallalor.mds.sdk.login.view;

import android.widget.Button;

import com.jallalor.mds.sdk.httpbean.IdentifyCode;

public interface ISmsView {
    String getPhoneNumber();

    Button getCheckCodeButton();

    /**
     * 倒计时结束时恢复获取验证码按钮
     */
    void refreshCheckCodeButton();

    void onIdentifyCodeResult(IdentifyCode identifyCode);
}
