/*
 * Uploads a clear-code report and then queries the uploaded report using the id the server
 * returns. One callback serves both requests, and the upload flag chooses what a success does. Any
 * failure at either step, including a rejected upload, reaches the view as queryReportFailure.
 */
package com.jallalor.mds.twoHand;

import android.content.Context;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 上传清码报告 (/report/clear), 再以其编号查询它 (/report/query); 上传与查询的失败都由查询失败告知
 */
public class THReportCreatePresenter {
    private final IReportView view;

    public THReportCreatePresenter(Context context, IReportView view) {
        this.view = view;
    }

    public void postCbzReport(String reportJson) {
        // The report JSON is sent as a parameter map, not as raw text.
        post("/report/clear", GsonUtils.toMap(reportJson), true);
    }

    /**
     * With upload true, a success leads to a query; with upload false, a success ends the chain.
     */
    private void post(String path, Map<String, Object> params, final boolean upload) {
        OkHttpRequest.getInstance().post(AppConfig.apiV1Url + path, params, new SimpleOkHttpCallback<String>() {
            @Override
            public void onSuccess(Response response, String s) {
                Map<String, Object> answer = GsonUtils.toMap(s);
                // A result other than the string "10000" is a failure for both requests.
                if (!"10000".equals(answer.get("result"))) {
                    view.queryReportFailure((String) answer.get("message"));
                } else if (upload) {
                    view.postReportSuccess(s);
                    Map<String, Object> query = new HashMap<>();
                    // The upload answer's data field is used directly as the id for the query.
                    query.put("reportId", answer.get("data"));
                    post("/report/query", query, false);
                } else {
                    // The query answer's data is turned back into JSON text for the view.
                    view.queryReportSuccess(GsonUtils.toJsonStr(answer.get("data")));
                }
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                view.queryReportFailure(e.getMessage());
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                view.queryReportFailure(e.getMessage());
            }
        });
    }
}
