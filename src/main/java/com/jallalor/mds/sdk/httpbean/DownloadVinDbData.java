/*
 * Getter-only entry for one brand's VIN database; version and path tell which package to fetch.
 */
package com.jallalor.mds.sdk.httpbean;

/**
 * 服务器上一个品牌的 VIN 码库: 品牌名, 版本与下载路径
 */
public class DownloadVinDbData {
    private String brand;
    private String brandName;
    private String version;
    private String path;

    public String getBrand() {
        return brand;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }
}
