/*
 * Lazy, synchronized singleton holding the download tasks, so every ResourceUpdatePresenter finds
 * the same task for a vehicle number until removeUpdateTask drops it.
 */
package com.jallalor.mds.sdk.vin.update.okhttp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本次运行中的程序包下载任务, 以车型号为键
 */
public class ResourceUpdateManager {
    private static ResourceUpdateManager instance;
    /**
     * ConcurrentHashMap allows access from several threads; a null tag throws
     * NullPointerException.
     */
    private final Map<String, ResourceUpdateTask> tasks = new ConcurrentHashMap<>();

    public static synchronized ResourceUpdateManager getInstance() {
        if (instance == null) {
            instance = new ResourceUpdateManager();
        }
        return instance;
    }

    public ResourceUpdateTask getUpdateTask(String tag) {
        return tasks.get(tag);
    }

    public void addUpdateTask(String tag, ResourceUpdateTask task) {
        tasks.put(tag, task);
    }

    public void removeUpdateTask(String tag) {
        tasks.remove(tag);
    }
}
