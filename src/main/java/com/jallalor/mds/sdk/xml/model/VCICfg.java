package com.jallalor.mds.sdk.xml.model;

/**
 * VCI 的配置
 */
public class VCICfg {
}
