/*
 * Receives the two answers BrandUpdateDialog can report: continue the test or cancel it.
 */
package com.jallalor.mds.scanphone.dialog;

public interface BrandUpdateListener {
    void onBrandConfirm();

    void onBrandCancel();
}
