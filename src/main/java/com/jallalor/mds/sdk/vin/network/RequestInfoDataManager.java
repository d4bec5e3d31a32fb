/*
 * Holds the request's guid and writes the EOBD token into the "shared_file" preferences through
 * the application instance.
 */
package com.jallalor.mds.sdk.vin.network;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

/**
 * VIN请求所带的用户信息
 */
public class RequestInfoDataManager {
    public String guid;

    public void saveEobdToken(String token) {
        SharedPrefsStore.getInstance(C90Application.getInstance(), "shared_file").setEodbToken(token);
    }
}
