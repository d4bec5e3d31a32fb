/*
 * Success carries a result string and failure carries an error message; both methods do nothing by
 * default.
 */
package com.jallalor.mds.sdk.eol;

/**
 * EOL 接口的结果, 需要时重写
 */
public interface ResultCallback {
    default void onSuccess(String result) {
    }

    default void showError(String message) {
    }
}
