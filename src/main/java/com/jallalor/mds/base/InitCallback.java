/*
 * Logs whether an SDK initialisation succeeded.
 */
package com.jallalor.mds.base;

import com.jallalor.mds.sdk.tools.common.log.LogUtil;

/**
 * 第三方sdk初始化结果回调
 */
public class InitCallback {
    public void onInitResult(boolean success) {
        LogUtil.d("sdk初始化结果:" + success);
    }
}
