package com.jallalor.mds.sdk.okhttp.model;

/**
 * 下载进度: 已完成的比例, 完成时为 1. 升级的程序包另有任务的状态: 0 未开始, 1 等待, 2 下载中,
 * 3 暂停, 4 失败, 5 已下载并解压, 6 解压中, 8 网络错误
 */
public class Progress {
    public float fraction;
    /**
     * 车型号
     */
    public String tag;
    public String url;
    public String filePath;
    public String unzipPath;
    public String fileVersion;
    public long currentSize;
    public long totalSize;
    /**
     * 每秒字节数
     */
    public long speed;
    public int status;

    public Progress(float fraction) {
        this.fraction = fraction;
    }
}
