package com.jallalor.mds.twoHand;

/**
 * 查询报告的应答: 报告页的地址, 与上传时的 VIN (manualVin, 未读出时为空)
 */
public class QueryReportBean {
    private String url;
    private String manualVin;

    public String getUrl() {
        return url;
    }

    public String getManualVin() {
        return manualVin;
    }
}
