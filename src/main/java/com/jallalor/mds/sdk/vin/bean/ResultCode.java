/*
 * Pairs each outcome with the string code it stands for, which getResult returns.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * 服务器与应用的结果码
 */
public enum ResultCode {
    SUCCESS("10000"),
    REPORT_ALREADY_PAY("20010"),
    ERROR_RESPONSE_DATA_WRONG("90002");

    private final String result;

    ResultCode(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
