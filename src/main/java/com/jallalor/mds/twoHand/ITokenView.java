/*
 * Receives the result of a token refresh: success, or failure with a message.
 */
package com.jallalor.mds.twoHand;

public interface ITokenView {
    void getTokenSuccess();

    void getTokenFailure(String errMsg);
}
