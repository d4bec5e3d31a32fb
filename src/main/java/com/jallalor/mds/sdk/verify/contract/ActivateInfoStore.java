package com.jallalor.mds.sdk.verify.contract;

/**
 * 保存车型激活信息的页面
 */
public interface ActivateInfoStore {
}
