/*
 * Getter-only holder of the SMS verification request result, with both fields kept as strings.
 */
package com.jallalor.mds.sdk.httpbean;

/**
 * 短信验证码请求的结果: resultcode "0000" 为已发送, telcode 为接收的手机号
 */
public class IdentifyCode {
    private String resultcode;
    private String telcode;

    public String getResultcode() {
        return resultcode;
    }

    public String getTelcode() {
        return telcode;
    }
}
