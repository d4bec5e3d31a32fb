package com.jallalor.mds.sdk.vindb;

import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;

import java.util.List;

public interface VinDbListener {
    /**
     * @param list 有更新的码库, 没有或查询失败时为空或 null
     */
    void onVinDbQueried(List<DownloadVinDbData> list);
}
