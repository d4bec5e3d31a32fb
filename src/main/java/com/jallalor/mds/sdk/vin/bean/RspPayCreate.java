package com.jallalor.mds.sdk.vin.bean;

/**
 * 扫描结果页的支付创建回答 (本机型的支付由报告页创建)
 */
public class RspPayCreate {
}
