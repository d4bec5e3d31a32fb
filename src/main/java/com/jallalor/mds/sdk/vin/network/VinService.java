/*
 * Lazy, synchronized singleton. Its one instance owns a single RequestInfoDataManager, so every
 * caller of getRequestInfoDataManager shares the same guid and token storage.
 */
package com.jallalor.mds.sdk.vin.network;

public class VinService {
    private static VinService instance;
    private final RequestInfoDataManager requestInfoDataManager = new RequestInfoDataManager();

    public static synchronized VinService getInstance() {
        if (instance == null) {
            instance = new VinService();
        }
        return instance;
    }

    public RequestInfoDataManager getRequestInfoDataManager() {
        return requestInfoDataManager;
    }
}
