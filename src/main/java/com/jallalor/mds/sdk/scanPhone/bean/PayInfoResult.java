/*
 * Payment request reply: on success the message is empty and data holds the parsed /order/pay
 * reply; on failure the message is set and data is null.
 */
package com.jallalor.mds.sdk.scanPhone.bean;

/**
 * 支付下单的应答: 应付金额与支付二维码的内容, 失败时的提示
 */
public class PayInfoResult {
    private final String message;
    private final PayInfo data;

    public PayInfoResult(String message, PayInfo data) {
        this.message = message;
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public PayInfo getData() {
        return data;
    }

    /**
     * Filled by Gson from the reply data; the price stays as text.
     */
    public static class PayInfo {
        private String price;
        private String url;

        public String getPrice() {
            return price;
        }

        public String getUrl() {
            return url;
        }
    }
}
