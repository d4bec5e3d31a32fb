/*
 * Holds one static token per process; clearToken resets it to null.
 */
package com.jallalor.mds.sdk.vin.network.interceptor;

/**
 * VIN 接口请求所带的令牌
 */
public class TokenInterceptor {
    private static String token;

    public static void clearToken() {
        token = null;
    }
}
