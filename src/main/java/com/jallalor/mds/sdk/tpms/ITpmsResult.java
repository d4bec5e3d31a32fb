package com.jallalor.mds.sdk.tpms;

public interface ITpmsResult {
    /**
     * @param downLoadResult 0: 胎压设备就绪
     */
    void tpmsResult(int downLoadResult);
}
