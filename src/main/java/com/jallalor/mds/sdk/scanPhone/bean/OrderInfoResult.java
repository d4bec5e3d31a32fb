/*
 * Order query reply: it holds an empty message and the order on success, or the failure message
 * and a null order.
 */
package com.jallalor.mds.sdk.scanPhone.bean;

/**
 * 订单查询的应答: 订单, 失败时的提示
 */
public class OrderInfoResult {
    private final String message;
    private final OrderInfo data;

    public OrderInfoResult(String message, OrderInfo data) {
        this.message = message;
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public OrderInfo getData() {
        return data;
    }
}
