/*
 * Hands out the object from C90Application.getInstance as a Context, for code that has no Context
 * of its own.
 */
package com.jallalor.mds.sdk.config.storage;

import android.content.Context;

import com.jallalor.mds.C90Application;

public class ContextHolder {
    public static Context getContext() {
        return C90Application.getInstance();
    }
}
