/*
 * Holds only two status strings and no instance state.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * 订单支付结果的状态: 已完成, 部分支付 (其它为未支付)
 */
public class RspOrderResultQr {
    public static final String TAG_COMPLETED = "completed";
    public static final String TAG_PARTPAY = "partpay";
}
