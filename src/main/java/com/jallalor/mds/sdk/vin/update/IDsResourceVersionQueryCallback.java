package com.jallalor.mds.sdk.vin.update;

import com.jallalor.mds.sdk.vin.bean.DsResourceFromDiagnose;

import java.util.List;

public interface IDsResourceVersionQueryCallback {
    void resourceCheckError(String message);

    /**
     * @param resultPage 应答的页 (从 1 起), total 总页数; dsFunctionList 该页中有新版本的资源
     */
    void resourceCheckResult(int resultPage, int total, List<DsResourceFromDiagnose> dsFunctionList);
}
