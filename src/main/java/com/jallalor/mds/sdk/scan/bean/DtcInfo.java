/*
 * Wraps a list of fault codes by reference, so changes to the given list show through getDtcList.
 */
package com.jallalor.mds.sdk.scan.bean;

import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;

import java.util.List;

/**
 * 系统一次读出的故障码
 */
public class DtcInfo {
    private final List<Dtc> dtcList;

    public DtcInfo(List<Dtc> dtcList) {
        this.dtcList = dtcList;
    }

    public List<Dtc> getDtcList() {
        return dtcList;
    }
}
