/*
 * Holds the token sent with diagnosis service requests, statically, for the whole process.
 */
package com.jallalor.mds.sdk.xml.model.callServiceUtils.interceptor;

/**
 * 诊断服务接口请求所带的令牌
 */
public class TokenInterceptor {
    private static String token;

    public static void clearToken() {
        token = null;
    }
}
