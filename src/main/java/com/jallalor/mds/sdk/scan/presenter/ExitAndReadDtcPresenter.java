/*
 * Reads DTCs before leaving the function menu in scan mode: it runs ReadDtc on the shared analyse
 * presenter and reports success or failure to the callback.
 */
package com.jallalor.mds.sdk.scan.presenter;

import android.content.Context;

import com.jallalor.mds.sdk.analyse.presenter.AnalysePresenterHolder;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

import java.util.ArrayList;

/**
 * 扫描模式下退出功能菜单前读取故障码
 */
public class ExitAndReadDtcPresenter {
    private final IExitAndReadDtcCallback callback;

    public ExitAndReadDtcPresenter(Context context, String productId, IExitAndReadDtcCallback callback,
                                   SharedPrefsStore sharedFileUtils, boolean isSecondary) {
        this.callback = callback;
    }

    public void readDtc() {
        int code = AnalysePresenterHolder.getPresenter().runFunction("ReadDtc");
        // Return codes 0 through 5 count as success and finish with an empty list; anything else,
        // such as -1 or 6, reports failure.
        if (code >= 0 && code <= 5) {
            callback.ReadDtcFinish(new ArrayList<>());
        } else {
            callback.ReadDtcFailed();
        }
    }
}
