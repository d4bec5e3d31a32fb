package com.jallalor.mds.sdk.scan.bean;

/**
 * 二手车估值所选的上牌日期 (手机扫描产品的估值页选定, 本机型没有该页)
 */
public class ValuationLicenseDate {
}
