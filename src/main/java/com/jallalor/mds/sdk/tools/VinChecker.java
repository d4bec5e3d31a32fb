package com.jallalor.mds.sdk.tools;

public class VinChecker {
    /**
     * 17 位, 只含数字与除 I, O, Q 以外的大写字母
     */
    public static boolean isValid(String vin) {
        return vin != null && vin.matches("[A-HJ-NPR-Z0-9]{17}");
    }
}
