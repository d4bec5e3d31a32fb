package com.jallalor.mds.sdk.verify.contract;

/**
 * 车型授权检查的提示: 未登录, VCI 未授权该车型
 */
public interface VinCheckView {
    void showUnloginDialog();

    void showVciNotAuthorized();
}
