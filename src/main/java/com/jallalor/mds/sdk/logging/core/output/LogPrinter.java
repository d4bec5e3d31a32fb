package com.jallalor.mds.sdk.logging.core.output;

import com.jallalor.mds.sdk.common.util.log.LogUtils;

/**
 * LogUtils 的另一个名字
 */
public class LogPrinter extends LogUtils {
}
