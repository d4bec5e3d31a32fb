/*
 * Only stores the IPayCreateCallback passed to its constructor and exposes no other members.
 */
package com.jallalor.mds.sdk.scan.presenter;

/**
 * 扫描结果页的支付创建 (本机型的支付由报告页 ReportApi 创建)
 */
public class PayCreatePresenter {
    private final IPayCreateCallback callback;

    public PayCreatePresenter(IPayCreateCallback callback) {
        this.callback = callback;
    }
}
