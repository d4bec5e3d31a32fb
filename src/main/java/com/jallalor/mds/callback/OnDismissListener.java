/*
 * A single callback, onDismiss, that takes no arguments and returns nothing.
 */
package com.jallalor.mds.callback;

public interface OnDismissListener {
    void onDismiss();
}
