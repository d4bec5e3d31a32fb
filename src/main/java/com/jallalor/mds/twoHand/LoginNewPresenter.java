package com.jallalor.mds.twoHand;

import android.content.Context;

/**
 * 二手车平台的登录令牌, 结果交给 ITokenView
 */
public class LoginNewPresenter {
    private final ITokenView view;

    public LoginNewPresenter(Context context, ITokenView view) {
        this.view = view;
    }
}
