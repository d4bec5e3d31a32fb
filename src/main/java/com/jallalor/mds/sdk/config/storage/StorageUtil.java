package com.jallalor.mds.sdk.config.storage;

import com.jallalor.mds.sdk.util.StorageUtils;

/**
 * StorageUtils, 以调用者所用的名字
 */
public class StorageUtil extends StorageUtils {
}
