/*
 * Presenter for the test list page. Each order call posts form parameters to a path under
 * AppConfig.apiV1Url and routes the JSON reply or the failure text to IScanPhoneTestListView.
 * Replies are parsed with Gson into OrderInfo, PayInfo or MergePayResultInfo. payQueries is a
 * generation counter shared by queryOrderResult and setDisposable, so a stale payment result is
 * dropped. The presenter also checks and connects the stored default VCI, and starts a VIN library
 * update check with itself as the callback.
 */
package com.jallalor.mds.sdk.scanPhone.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.jallalor.mds.sdk.ble.BluetoothConnectManager;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.datatransfer.IReceiveDataListener;
import com.jallalor.mds.sdk.okhttp.request.ApiResultCallback;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scanPhone.bean.MergePayResultInfo;
import com.jallalor.mds.sdk.scanPhone.bean.OrderInfo;
import com.jallalor.mds.sdk.scanPhone.bean.OrderInfoResult;
import com.jallalor.mds.sdk.scanPhone.bean.PayInfoResult;
import com.jallalor.mds.sdk.scanPhone.bean.ScanPhoneVciInfo;
import com.jallalor.mds.sdk.scanPhone.utils.MMKVUtils;
import com.jallalor.mds.sdk.scanPhone.view.IScanPhoneTestListView;
import com.jallalor.mds.sdk.vin.bean.VinLibDownloadEntity;
import com.jallalor.mds.sdk.vin.update.CheckBrandFromVinVersion;
import com.jallalor.mds.sdk.vin.update.IBrandFromVinCheckCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * 检测清单页与订单服务 (AppConfig.apiV1Url 下 /order/...): 订单或免费订单, 支付下单与支付结果的查询
 * (页面放弃支付后不再交出查询的结果), 结束订单; 默认 VCI 的检查与连接; VIN 码库的更新
 */
public class ScanPhoneTestListPresenter implements IBrandFromVinCheckCallback {
    private final IScanPhoneTestListView view;
    /**
     * Host for the VIN library update check.
     */
    private final Fragment fragment;
    /**
     * 支付结果的查询次数; 放弃 (setDisposable) 使此前的查询作废
     */
    private int payQueries;

    public ScanPhoneTestListPresenter(Activity activity, IScanPhoneTestListView view, Fragment fragment) {
        this.view = view;
        this.fragment = fragment;
    }

    /**
     * Adds the API base URL in front of the path and forwards the reply data or the failure
     * message unchanged to the given handlers.
     */
    private void post(String path, Map<String, Object> params, final Consumer<JsonElement> answer, final Consumer<String> failed) {
        OkHttpRequest.getInstance().post(AppConfig.apiV1Url + path, params, new ApiResultCallback() {
            @Override
            public void onResult(JsonElement data) {
                answer.accept(data);
            }

            @Override
            public void onFailed(String message) {
                failed.accept(message);
            }
        });
    }

    /**
     * Builds a map from alternating keys and values, which must come in pairs: ("orderNum", "A1",
     * "serviceCode", "S9") gives {orderNum=A1, serviceCode=S9}. A repeated key keeps its last
     * value.
     */
    private static Map<String, Object> params(String... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    public void getPayOrder(String orderNum, String serviceCode) {
        // Success carries an empty message and the parsed order; failure carries the message and a
        // null order.
        post("/order/info", params("orderNum", orderNum, "serviceCode", serviceCode),
                data -> view.getOrderInfoResult(true, new OrderInfoResult("", GsonUtils.fromJson(data.toString(), OrderInfo.class))),
                message -> view.getOrderInfoResult(false, new OrderInfoResult(message, null)));
    }

    public void loadFreeOrder() {
        // Failures go to serverErr, because there is no separate callback for the free order.
        post("/order/free", params(), data -> view.showFreeOrder(GsonUtils.fromJson(data.toString(), OrderInfo.class)),
                view::serverErr);
    }

    /**
     * @param order 只含要支付的检测项的订单 (JSON)
     */
    public void createPay(String order) {
        // Same pattern as getPayOrder, with PayInfo as the parsed data.
        post("/order/pay", params("order", order),
                data -> view.getCreatePayResult(true, new PayInfoResult("", GsonUtils.fromJson(data.toString(), PayInfoResult.PayInfo.class))),
                message -> view.getCreatePayResult(false, new PayInfoResult(message, null)));
    }

    /**
     * @param reportSns 所付检测项的报告编号 (JSON 数组)
     */
    public void queryOrderResult(String orderNum, String reportSns) {
        // Takes a new generation number. Example: query 1 is sent and setDisposable raises the
        // counter to 2, so reply 1 no longer matches when it arrives and is dropped. A later query
        // 3 likewise supersedes 1 and 2.
        final int query = ++payQueries;
        post("/order/payResult", params("orderNum", orderNum, "reportSns", reportSns), data -> {
            // Only success replies are checked against the generation; failures reach
            // orderPayFailed in every case.
            if (query == payQueries) {
                view.orderPaySuccess(GsonUtils.fromJson(data.toString(), MergePayResultInfo.class));
            }
        }, view::orderPayFailed);
    }

    public void setDisposable() {
        // Invalidates every query sent so far without sending a new one.
        payQueries++;
    }

    public void userOrderFinish(String orderNum) {
        post("/order/finish", params("orderNum", orderNum), data -> view.setUserOrderFinishSuccess(),
                view::serverErr);
    }

    /**
     * 有默认 VCI 时有效
     */
    public void checkDefaultDeviceVic() {
        // Only checks that a device is stored; the connection state is not examined.
        view.defaultDeviceValid(MMKVUtils.INSTANCE.getSpDefaultDevice() != null);
    }

    /**
     * 未连接时以默认 VCI 的蓝牙地址连接它
     */
    public void connectDefaultDevice(IReceiveDataListener dataTransferService, ScanPhoneVciInfo device) {
        BluetoothConnectManager manager = BluetoothConnectManager.getInstance();
        // Does nothing when there is no device or MAC, when a device is already connected, or when
        // Bluetooth is off.
        if (device == null || TextUtils.isEmpty(device.getMac()) || manager.isConnected() || !manager.isBluetoothEnabled()) {
            return;
        }
        // Builds the remote device from the stored MAC and passes the serial number; the middle
        // argument is an empty string.
        manager.connectDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getMac()), "", device.getSn());
    }

    public void checkBrandFromVinUpdate() {
        // Creates a new checker on each call; it reports back through checkError and checkResult.
        new CheckBrandFromVinVersion(fragment, this).checkVinLibUpdate();
    }

    @Override
    public void checkError(String error) {
        view.serverErr(error);
    }

    @Override
    public void checkResult(VinLibDownloadEntity entity) {
        // A null entity means there is no update to offer, so nothing is shown.
        if (entity != null) {
            view.showUpdateBrandFromVin(entity);
        }
    }
}
