/*
 * Contract for requesting a verification code and reading its countdown.
 */
package com.jallalor.mds.sdk.login.presenter;

public interface SmsCodeSender {
    void sendSmsCode(String url, String appId, String bizType, String extra);

    /**
     * 重新获取前剩余的秒数, 未在倒计时为 0
     */
    int getCountdown();
}
