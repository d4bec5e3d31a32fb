package com.jallalor.mds.zcb;

/**
 * 检测入口所选的流程: 1 智能扫描, 2 电池包检测, 3 OBD, 4 汽车诊断
 */
public class ZcbMainFragment {
    public static int selectedBrandInfoType;
}
