/*
 * Starts Baidu location updates for a listener, using one client at a time. The client is built on
 * the application context, so this singleton keeps no activity alive.
 */
package com.jallalor.mds.sdk.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位: 一次定位的结果交给监听者
 */
public class LocationHelper {
    private static LocationHelper instance;
    private final Context context;
    private LocationClient client;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    public void requestLocation(BDAbstractLocationListener listener) {
        // The earlier client is stopped first, so its listener receives nothing more once a new
        // request starts.
        stop();
        client = new LocationClient(context);
        client.registerLocationListener(listener);
        client.start();
    }

    public void stop() {
        if (client != null) {
            client.stop();
        }
    }
}
