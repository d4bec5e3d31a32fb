/*
 * Callbacks for a vehicle program download that is cancelled, deleted with a status code, or
 * finished with its vehicle data.
 */
package com.jallalor.mds.sdk.download;

import com.jallalor.mds.sdk.httpbean.VehicleData;

public interface DownloadListener {
    void cancelDownload();

    void deleteFinish(int status);

    void downloadFinish(VehicleData vehicleData);
}
