/*
 * Outcome of creating a payment order: an error message or the created order info.
 */
package com.jallalor.mds.sdk.eol;

import com.jallalor.mds.sdk.scan.bean.RspDsPayCreateInfo;

public interface SubmitCallback {
    void onError(String message);

    void onSuccess(RspDsPayCreateInfo rspDsPayCreateInfo);
}
