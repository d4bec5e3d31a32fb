/*
 * The single callback PayQrDialog fires from its dismiss listener, whatever way the dialog was
 * closed.
 */
package com.jallalor.mds.scanphone.dialog;

public interface PayDialogDismissListener {
    void dismiss();
}
