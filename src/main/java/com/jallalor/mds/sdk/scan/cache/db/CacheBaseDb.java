/*
 * Contract for a string key-value cache: save one value, read one value with a fallback, or wipe
 * everything.
 */
package com.jallalor.mds.sdk.scan.cache.db;

/**
 * 扫描页面的键值缓存
 */
public interface CacheBaseDb {
    void saveValue(String key, String value);

    String readValue(String key, String defaultValue);

    void clearData();
}
