/*
 * Callback for ExitAndReadDtcPresenter: either a finish with a list of Parcelable items, or a
 * failure.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.os.Parcelable;

import java.util.ArrayList;

public interface IExitAndReadDtcCallback {
    void ReadDtcFinish(ArrayList<? extends Parcelable> data);

    void ReadDtcFailed();
}
