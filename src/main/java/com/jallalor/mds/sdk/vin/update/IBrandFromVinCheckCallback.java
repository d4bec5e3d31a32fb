package com.jallalor.mds.sdk.vin.update;

import com.jallalor.mds.sdk.vin.bean.VinLibDownloadEntity;

public interface IBrandFromVinCheckCallback {
    void checkError(String error);

    /**
     * @param entity 较新的 VIN 码库, 没有时为 null
     */
    void checkResult(VinLibDownloadEntity entity);
}
