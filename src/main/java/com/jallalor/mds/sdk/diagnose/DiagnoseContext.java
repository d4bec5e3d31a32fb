/*
 * Per-check holder of the activated system's program version and of the result upload address,
 * which is read from the preferences file "shared_file".
 */
package com.jallalor.mds.sdk.diagnose;

import android.content.Context;

import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

/**
 * 一次整车检测的上下文: 所激活系统的诊断程序版本, 与结果上传的地址 (EOL 服务器, 设置 server_url)
 */
public class DiagnoseContext {
    private final SharedPrefsStore sharedFileUtils;
    /**
     * Null until setDiagnosticVersion is called.
     */
    private String diagnosticVersion;

    public DiagnoseContext(Context context) {
        sharedFileUtils = SharedPrefsStore.getInstance(context, "shared_file");
    }

    public String getDiagnosticVersion() {
        return diagnosticVersion;
    }

    public void setDiagnosticVersion(String diagnosticVersion) {
        this.diagnosticVersion = diagnosticVersion;
    }

    public String getUploadInfo() {
        // Read from preferences on every call, so a changed server setting takes effect
        // immediately.
        return sharedFileUtils.getServerUrl();
    }
}
