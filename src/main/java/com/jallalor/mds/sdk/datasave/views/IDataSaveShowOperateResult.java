package com.jallalor.mds.sdk.datasave.views;

/**
 * 数据操作的结果; code: 0 删除本地, 1 删除服务器, 2 上传, 3 服务器列表, 6 下载
 */
public interface IDataSaveShowOperateResult {
    void onSuccessResult(Object obj, int code);

    void onErrorResult(String message, int code);
}
