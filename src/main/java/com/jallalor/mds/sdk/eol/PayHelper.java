/*
 * Polls the payment query endpoint and retries two seconds after each pending answer, until the
 * status is paid or an error arrives. A generation counter lets any later queryReport or cancel
 * invalidate earlier polls. Each request carries the id it started with and drops its answer if
 * the counter has moved on. Answers are also dropped once the owning Fragment is no longer added.
 */
package com.jallalor.mds.sdk.eol;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.scan.bean.RspDsPayQueryInfo;
import com.jallalor.mds.sdk.vin.bean.ResultCode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 查询报告订单的支付: 未支付时每 2 秒再查, 直到已支付, 出错, cancel 或页面离开
 */
public class PayHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Generation counter, incremented by queryReport and cancel and compared in every reply.
     */
    private int query;

    public void queryReport(String orderNo, String createTime, Fragment owner, PayCallback callback) {
        // Pre-increment gives the new poll the fresh value, e.g. 0 becomes 1, so a poll still
        // carrying 0 is ignored.
        query(++query, orderNo, createTime, owner, callback);
    }

    public void cancel() {
        query++;
        // Also removes any pending two-second retry, so it never sends another request; a reply
        // already in flight is dropped by the id check.
        handler.removeCallbacksAndMessages(null);
    }

    private void query(final int id, final String orderNo, final String createTime, final Fragment owner, final PayCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("orderNo", orderNo);
        params.put("createTime", createTime);
        OkHttpRequest.getInstance().post(AppConfig.apiV1Url + "/pay/query", params, new SimpleOkHttpCallback<String>() {
            @Override
            public void onSuccess(Response response, String body) {
                // For a stale generation or a detached fragment, nothing is reported or retried,
                // so polling stops there.
                if (id != query || !owner.isAdded()) {
                    return;
                }
                Map<String, Object> answer = GsonUtils.toMap(body);
                if (!ResultCode.SUCCESS.getResult().equals(answer.get("result"))) {
                    callback.onError(String.valueOf(answer.get("message")));
                    return;
                }
                RspDsPayQueryInfo info = GsonUtils.fromJson(GsonUtils.toJsonStr(answer.get("data")), RspDsPayQueryInfo.class);
                if ("paid".equals(info.getStatus())) {
                    callback.onSuccess(info);
                } else {
                    callback.onPending(info);
                    // The retry reuses the same id, so a later cancel or queryReport still stops
                    // it.
                    handler.postDelayed(() -> query(id, orderNo, createTime, owner, callback), 2000);
                }
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                // A network failure ends polling without a retry.
                if (id == query && owner.isAdded()) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }
}
