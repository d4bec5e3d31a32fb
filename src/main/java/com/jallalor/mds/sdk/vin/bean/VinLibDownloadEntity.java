/*
 * Read-only bean parsed by CheckBrandFromVinVersion from the /vin/version reply. A JSON null reply
 * produces no entity at all. It crosses a Parcel as JSON.
 */
package com.jallalor.mds.sdk.vin.bean;

/**
 * 服务器上较新的 VIN 码库: 版本, 大小与说明
 */
public class VinLibDownloadEntity extends JsonParcelable {
    public static final Creator<VinLibDownloadEntity> CREATOR = creator(VinLibDownloadEntity.class);
    private String version;
    private long fileSize;
    private String desc;

    public String getVersion() {
        return version;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getDesc() {
        return desc;
    }
}
