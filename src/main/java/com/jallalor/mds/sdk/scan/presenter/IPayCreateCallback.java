/*
 * Payment-creation hooks: start, success with an RspPayCreate, and failure with an error text.
 */
package com.jallalor.mds.sdk.scan.presenter;

import com.jallalor.mds.sdk.vin.bean.RspPayCreate;

public interface IPayCreateCallback {
    void onPayCreateFailure(String error);

    void onPayCreateSuccess(RspPayCreate rspPayCreate);

    void onPayCreateStart();
}
