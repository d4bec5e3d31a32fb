/*
 * Creates a payment order for a report by posting the PayParam fields plus a type to the
 * pay/create endpoint, then reports the parsed order or an error to the SubmitCallback. Every
 * reply path first checks that the owning Fragment is still added and stays silent if it is not.
 */
package com.jallalor.mds.sdk.eol;

import androidx.fragment.app.Fragment;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.PayParam;
import com.jallalor.mds.sdk.scan.bean.RspDsPayCreateInfo;
import com.jallalor.mds.sdk.vin.bean.ResultCode;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 检测报告的接口: 为报告创建支付订单; 页面已离开时不再回调
 */
public class ReportApi {
    public void createPay(String type, PayParam payParam, final Fragment owner, final SubmitCallback callback) {
        // The bean is converted to a map through JSON, so its serialized field names become the
        // request parameters; type is added afterwards and replaces any field with the same name.
        Map<String, Object> params = GsonUtils.toMap(GsonUtils.toJsonStr(payParam));
        params.put("type", type);
        OkHttpRequest.getInstance().post(AppConfig.apiV1Url + "/pay/create", params, new SimpleOkHttpCallback<String>() {
            @Override
            public void onSuccess(Response response, String body) {
                if (!owner.isAdded()) {
                    return;
                }
                Map<String, Object> answer = GsonUtils.toMap(body);
                // String.valueOf turns a missing result into "null", which matches neither
                // accepted code and so is reported as an error.
                String result = String.valueOf(answer.get("result"));
                // Both plain success and the already-paid code count as success, and the order
                // info is still parsed from data in both cases.
                if (!ResultCode.SUCCESS.getResult().equals(result) && !ResultCode.REPORT_ALREADY_PAY.getResult().equals(result)) {
                    callback.onError(String.valueOf(answer.get("message")));
                    return;
                }
                RspDsPayCreateInfo info = GsonUtils.fromJson(GsonUtils.toJsonStr(answer.get("data")), RspDsPayCreateInfo.class);
                // The result code is stored on the info so the caller can tell a new order from an
                // already paid one.
                info.setResult(result);
                callback.onSuccess(info);
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                if (owner.isAdded()) {
                    // HTTP-level errors report only the numeric code as text, e.g. "500".
                    callback.onError(String.valueOf(errorCode));
                }
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                if (owner.isAdded()) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }
}
