/*
 * Wraps a context to ask NetWorkUtils whether a network is available.
 */
package com.jallalor.mds.sdk.verify.presenter;

import android.content.Context;

import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;

public class NetworkChecker {
    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        // Any nonzero code counts as connected; only 0 means no network.
        return NetWorkUtils.isNetworkAvailable(context) != 0;
    }
}
