/*
 * Reply to a payment query. Both its status and its report are read-only.
 */
package com.jallalor.mds.sdk.scan.bean;

/**
 * 支付查询的回答: 已支付 (paid) 时带报告
 */
public class RspDsPayQueryInfo {
    private String status;
    private ReportInfo reportInfo;

    public String getStatus() {
        return status;
    }

    public ReportInfo getReportInfo() {
        return reportInfo;
    }
}
