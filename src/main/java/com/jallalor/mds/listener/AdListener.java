/*
 * Callback for advertisement loading: either a list of orders arrives or the result is empty.
 */
package com.jallalor.mds.listener;

import com.jallalor.mds.sdk.vin.bean.AdvertiseOrderInfo;

import java.util.ArrayList;

public interface AdListener {
    void onAdvertiseLoaded(ArrayList<AdvertiseOrderInfo> ads);

    void onAdvertiseEmpty();
}
