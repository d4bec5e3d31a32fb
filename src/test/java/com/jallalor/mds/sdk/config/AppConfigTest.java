package com.jallalor.mds.sdk.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The development environment: every API address follows it, and the platform keeps one port.
 */
public class AppConfigTest {

    @Test
    public void theDevelopmentEnvironmentMovesEveryAddress() {
        AppConfig.applyEnvironment(true, false, "IMS_EOBD");
        assertEquals(AppConfig.apiV1Url, AppConfig.apiBaseUrl);
        assertEquals(AppConfig.imsBaseUrl.replace(":8080", ":9001") + "/v1", AppConfig.platformUrl);
    }
}
