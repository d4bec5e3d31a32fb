package com.jallalor.mds.sdk.xml.model;

/**
 * 扫描到的系统信息
 */
public class ScanSystemInfo {
}
