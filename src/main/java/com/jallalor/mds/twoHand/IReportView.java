/*
 * Receives the result of uploading and querying a report, plus the dialog shown while the request
 * is running.
 */
package com.jallalor.mds.twoHand;

import android.app.Dialog;

/**
 * 报告的上传与查询结果
 */
public interface IReportView {
    void postReportSuccess(String jsonObjectStr);

    void postReportFailure(String msg);

    void queryReportSuccess(String jsonObjectStr);

    void queryReportFailure(String msg);

    Dialog getHttpRequestProgress();
}
