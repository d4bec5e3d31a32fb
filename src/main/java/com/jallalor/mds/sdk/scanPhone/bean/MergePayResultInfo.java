/*
 * Payment result for an order, parsed from the /order/payResult reply in
 * ScanPhoneTestListPresenter. The CREATOR from JsonParcelable makes it Parcelable.
 */
package com.jallalor.mds.sdk.scanPhone.bean;

import com.jallalor.mds.sdk.scan.bean.QrCodeInfo;
import com.jallalor.mds.sdk.vin.bean.JsonParcelable;

import java.util.List;

/**
 * 订单支付的结果 (RspOrderResultQr 的状态), 完成时各检测报告的二维码
 */
public class MergePayResultInfo extends JsonParcelable {
    public static final Creator<MergePayResultInfo> CREATOR = creator(MergePayResultInfo.class);
    private String payResult;
    private List<QrCodeInfo> qrCodes;

    public String getPayResult() {
        return payResult;
    }

    public List<QrCodeInfo> getQrCodes() {
        return qrCodes;
    }
}
