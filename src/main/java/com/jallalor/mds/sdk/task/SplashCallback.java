package com.jallalor.mds.sdk.task;

/**
 * Splash-stage callbacks: the storage check outcome, and an agreement prompt carrying a message
 * and a code.
 */
public interface SplashCallback {
    void onStorageChecked(boolean result);

    void onAgreementRequired(String result, int error_code);
}
