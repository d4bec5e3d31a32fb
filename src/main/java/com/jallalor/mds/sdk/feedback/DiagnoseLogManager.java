package com.jallalor.mds.sdk.feedback;

/**
 * 诊断日志的管理者, 由反馈服务建立
 */
public class DiagnoseLogManager {
}
