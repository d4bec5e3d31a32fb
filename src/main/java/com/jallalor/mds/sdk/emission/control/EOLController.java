/*
 * A single eagerly created instance is shared by all callers and holds the active ECU result. The
 * default protocol and the fast-test flag are fixed return values.
 */
package com.jallalor.mds.sdk.emission.control;

import com.jallalor.mds.sdk.result.DataStreamResult;

/**
 * 整车检测的设定与状态: 扫描所用的协议 (未设定时为默认), OBD 快速检测, 激活的 ECU (引擎开始读其数据流的结果)
 */
public class EOLController {
    private static final EOLController instance = new EOLController();
    private String scanProtocol;
    private DataStreamResult activeEcu;

    public static EOLController getInstance() {
        return instance;
    }

    public String getScanProtocol() {
        return scanProtocol;
    }

    public String getDefaultScanProtocol() {
        return "ISO15765";
    }

    /**
     * 快速检测: 扫描到第一个应答的系统即止
     */
    public boolean getOBDFastTest() {
        return true;
    }

    public DataStreamResult getActiveEcu() {
        return activeEcu;
    }

    /**
     * Replaces the active ECU for every holder of the shared instance.
     */
    public void setActiveEcu(DataStreamResult activeEcu) {
        this.activeEcu = activeEcu;
    }
}
