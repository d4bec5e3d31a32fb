/*
 * One activated system: its caption, digest, path relative to the program folder, and the fault
 * codes read from it. All four are fixed at construction.
 */
package com.jallalor.mds.sdk.scan.bean;

import com.jallalor.mds.sdk.diagnosis.dtc.Dtc;

import java.util.ArrayList;
import java.util.List;

/**
 * 激活的一个系统: 名称, 编号, 相对于诊断程序目录的路径, 以及读出的故障码 (没有故障码时列表为空)
 */
public class ActivateInfo {
    private final String caption;
    private final String digest;
    private final String path;
    /**
     * This list holds at most one DtcInfo.
     */
    private final List<DtcInfo> dtcInfoList = new ArrayList<>();

    public ActivateInfo(String caption, String digest, String path, List<Dtc> dtcs) {
        this.caption = caption;
        this.digest = digest;
        this.path = path;
        // dtcs must not be null. An empty list adds nothing, and a non-empty one is wrapped as is,
        // without a copy. AutoScanManager passes empty lists, so its systems carry no DtcInfo.
        if (!dtcs.isEmpty()) {
            dtcInfoList.add(new DtcInfo(dtcs));
        }
    }

    public String getCaption() {
        return caption;
    }

    public String getDigest() {
        return digest;
    }

    public String getPath() {
        return path;
    }

    public List<DtcInfo> getDtcInfoList() {
        return dtcInfoList;
    }
}
