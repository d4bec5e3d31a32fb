/*
 * Outcome of a payment query: an error message, a status that is still pending, or a paid order.
 */
package com.jallalor.mds.sdk.eol;

import com.jallalor.mds.sdk.scan.bean.RspDsPayQueryInfo;

public interface PayCallback {
    void onError(String message);

    void onPending(RspDsPayQueryInfo rspDsPayQueryInfo);

    void onSuccess(RspDsPayQueryInfo rspDsPayQueryInfo);
}
