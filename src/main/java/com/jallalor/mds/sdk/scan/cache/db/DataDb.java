/*
 * Singleton CacheBaseDb backed by the private SharedPreferences file "data_db".
 */
package com.jallalor.mds.sdk.scan.cache.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallalor.mds.sdk.config.storage.ContextHolder;

/**
 * 扫描页面的键值缓存 (文件 data_db): 按订单保存的扫描结果与估值的选择
 */
public class DataDb implements CacheBaseDb {
    private static final DataDb instance = new DataDb();

    public static DataDb getInstance() {
        return instance;
    }

    private SharedPreferences db() {
        // The preferences are fetched again on every call from ContextHolder's context, so that
        // context must be set before first use.
        return ContextHolder.getContext().getSharedPreferences("data_db", Context.MODE_PRIVATE);
    }

    @Override
    public void saveValue(String key, String value) {
        // commit() writes to disk before it returns, so calls from the main thread block on I/O.
        // Clearing works the same way.
        db().edit().putString(key, value).commit();
    }

    @Override
    public String readValue(String key, String defaultValue) {
        // The default is returned when the key is absent.
        return db().getString(key, defaultValue);
    }

    @Override
    public void clearData() {
        db().edit().clear().commit();
    }
}
