/*
 * View for the test list page, fed by ScanPhoneTestListPresenter. Each order, payment and finish
 * call ends in one of these methods, and failures that have no method of their own go to
 * serverErr.
 */
package com.jallalor.mds.sdk.scanPhone.view;

import com.jallalor.mds.sdk.scanPhone.bean.MergePayResultInfo;
import com.jallalor.mds.sdk.scanPhone.bean.OrderInfo;
import com.jallalor.mds.sdk.scanPhone.bean.OrderInfoResult;
import com.jallalor.mds.sdk.scanPhone.bean.PayInfoResult;
import com.jallalor.mds.sdk.vin.bean.VinLibDownloadEntity;

/**
 * 检测清单页: 订单, 支付的下单与结果, 结束订单, 默认 VCI 的检查, VIN 码库的更新
 */
public interface IScanPhoneTestListView {
    void serverErr(String errMsg);

    void getOrderInfoResult(boolean isSuccess, OrderInfoResult result);

    void showFreeOrder(OrderInfo order);

    void getCreatePayResult(boolean isSuccess, PayInfoResult payResultInfo);

    void orderPaySuccess(MergePayResultInfo mergePayResultInfo);

    void orderPayFailed(String errMsg);

    void setUserOrderFinishSuccess();

    /**
     * Receives true when a default VCI is stored, whether or not it is connected.
     */
    void defaultDeviceValid(boolean isConnected);

    void showUpdateBrandFromVin(VinLibDownloadEntity vinLibDownloadEntity);
}
