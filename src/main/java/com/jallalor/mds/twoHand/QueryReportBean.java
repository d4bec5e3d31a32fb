package com.jallalor.mds.twoHand;

/**
 * 查询报告的应答
 */
public class QueryReportBean {
}
