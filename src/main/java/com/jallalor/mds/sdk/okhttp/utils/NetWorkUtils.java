/*
 * Reports connectivity as an int rather than a boolean.
 */
package com.jallalor.mds.sdk.okhttp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
    /**
     * @return 0 无网络, 否则为网络类型 (ConnectivityManager.TYPE_* 加 1)
     */
    public static int isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Adding 1 keeps type 0 apart from no network: mobile (TYPE_MOBILE 0) gives 1, Wi-Fi
        // (TYPE_WIFI 1) gives 2.
        return info != null && info.isConnected() ? info.getType() + 1 : 0;
    }
}
