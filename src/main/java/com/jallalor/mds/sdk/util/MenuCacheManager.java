/*
 * Lazily created singleton set of directory paths recorded during this run. Paths are matched as
 * exact strings, so "a/b" and "a/b/" differ.
 */
package com.jallalor.mds.sdk.util;

import java.util.HashSet;
import java.util.Set;

/**
 * 本次运行中刚下载的诊断程序目录, 打开时不再核对版本
 */
public class MenuCacheManager {
    private static MenuCacheManager instance;
    private final Set<String> directories = new HashSet<>();

    /**
     * synchronized, so callers racing on the first call still share one instance.
     */
    public static synchronized MenuCacheManager getInstance() {
        if (instance == null) {
            instance = new MenuCacheManager();
        }
        return instance;
    }

    public boolean hasDirectory(String path) {
        return directories.contains(path);
    }

    /**
     * Same answer as hasDirectory.
     */
    public boolean isCached(String path) {
        return hasDirectory(path);
    }

    public void addDirectory(String path) {
        directories.add(path);
    }
}
