/*
 * Sends vehicle requests to the server and passes the outcome to a BindVehicleView: the vehicle
 * type list, the brands for one type, and binding a VCI to a vehicle. Every request goes through
 * post, which posts the parameters to AppConfig.apiV1Url plus a path. It treats a "result" of
 * "10000" as success and anything else, HTTP errors and network failures as failure, each reaching
 * the view through an Answer.
 */
package com.jallalor.mds.cbz.bind;

import android.content.Context;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.httpbean.BindVehicleBean;
import com.jallalor.mds.sdk.httpbean.CarInfoBeanRsp;
import com.jallalor.mds.sdk.httpbean.VehicleBean;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 车辆类型, 类型的品牌, 为车辆绑定 VCI: 向服务器请求, 结果交给 BindVehicleView
 */
public class BindPresenter {
    private final Context context;
    /**
     * Receives every result; each request reports through its own view methods.
     */
    private final BindVehicleView view;

    public BindPresenter(Context context, BindVehicleView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 车辆类型
     */
    public void start() {
        // Only this request reports a start; brand and bind requests do not.
        view.onLoadStart();
        // Sent with no parameters.
        post("/vehicle/types", new HashMap<>(), new Answer() {
            @Override
            void onResult(String json) {
                // The whole response is parsed as CarInfoBeanRsp and only its data list is passed
                // on.
                view.showCarInfoList(GsonUtils.fromJson(json, CarInfoBeanRsp.class).getData());
            }

            @Override
            void onFailed(String message) {
                view.onCarInfoFailure(message);
            }
        });
    }

    /**
     * 该类型的品牌
     */
    public void setVehicleType(int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        post("/vehicle/brands", params, new Answer() {
            @Override
            void onResult(String json) {
                // Takes the "data" member from the generic map, turns it back into JSON, and
                // parses it as a list of VehicleBean.
                view.onBrandListLoaded(GsonUtils.jsonToArrayList(GsonUtils.toJsonStr(GsonUtils.toMap(json).get("data")), VehicleBean.class));
            }

            @Override
            void onFailed(String message) {
                view.onError(message);
            }
        });
    }

    /**
     * 把 VCI 绑定到车辆
     */
    public void bind(final BindVehicleBean bean) {
        Map<String, Object> params = new HashMap<>();
        // The guid comes from the "shared_file" preferences, next to the bean's VCI, type and
        // brand.
        params.put("guid", SharedPrefsStore.getInstance(context, "shared_file").getGuid());
        params.put("vci", bean.getVci());
        params.put("type", bean.getType());
        params.put("brand", bean.getBrand());
        post("/vehicle/bind", params, new Answer() {
            @Override
            void onResult(String json) {
                // The response body is not read; the same bean that was sent is passed back.
                view.onBindSuccess(bean);
            }

            @Override
            void onFailed(String message) {
                view.onBindFailed(message);
            }
        });
    }

    private void post(String path, Map<String, Object> params, final Answer answer) {
        OkHttpRequest.getInstance().post(AppConfig.apiV1Url + path, params, new SimpleOkHttpCallback<String>() {
            @Override
            public void onSuccess(Response response, String s) {
                Map<String, Object> map = GsonUtils.toMap(s);
                // Success only when "result" equals the string "10000"; a missing or different
                // value fails with the response's "message", which may be null.
                if ("10000".equals(map.get("result"))) {
                    answer.onResult(s);
                } else {
                    answer.onFailed((String) map.get("message"));
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                super.onError(response, errorCode, e);
                // The failure text carries the HTTP error code, e.g. "请求失败:500".
                answer.onFailed("请求失败:" + errorCode);
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);
                // Network failures without a response report a fixed text.
                answer.onFailed("网络请求失败");
            }
        });
    }

    /**
     * Success and failure targets for one request, so post stays the same for all three calls.
     */
    private abstract static class Answer {
        abstract void onResult(String json);

        abstract void onFailed(String message);
    }
}
