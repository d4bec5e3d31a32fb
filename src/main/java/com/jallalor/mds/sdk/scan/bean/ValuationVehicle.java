package com.jallalor.mds.sdk.scan.bean;

/**
 * 二手车估值所选的品牌, 车系或车型 (手机扫描产品的估值页选定, 本机型没有该页)
 */
public class ValuationVehicle {
}
