/*
 * Starts and pauses vehicle package downloads through ResourceUpdateTask, keeping one task per
 * vehicle number in ResourceUpdateManager. updateResource builds a task on first use and reuses it
 * afterwards, rebinding it to this presenter's listener on every call.
 */
package com.jallalor.mds.sdk.vin.update.okhttp;

import android.content.Context;

import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;

/**
 * 升级列表的下载: 车型的程序包在服务器的 /download/program/{程序目录}{英文名} 下, 解压到程序根目录的同一路径
 */
public class ResourceUpdatePresenter {
    private final ProgressListener listener;

    public ResourceUpdatePresenter(Context context, ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * 没有任务时建立; 失败, 网络错误或已完成的重新下载, 其余的开始 (在进行中的不变)
     *
     * @param vehicleList 程序所在目录 (相对程序根目录)
     * @param serialNo    产品系列号
     * @param oneKey      由全部下载发起
     */
    public void updateResource(VehicleData vehicle, String vehicleList, String serialNo, boolean oneKey) {
        ResourceUpdateManager manager = ResourceUpdateManager.getInstance();
        ResourceUpdateTask task = manager.getUpdateTask(vehicle.getVehiclenum());
        // The paths are fixed when the task is created, so a later call with another vehicleList
        // for the same vehicle number still uses the first paths.
        if (task == null) {
            Progress progress = new Progress(0);
            progress.tag = vehicle.getVehiclenum();
            // vehicleList is joined with no separator, so it needs a trailing slash. For example,
            // "Menu/" and en "Car" give url imsBaseUrl + "/download/program/Menu/Car", file
            // baseDir + "Menu/Car.zip" and unzip directory baseDir + "Menu/Car".
            String path = vehicleList + vehicle.getEn();
            progress.url = AppConfig.imsBaseUrl + "/download/program/" + path;
            progress.filePath = AppDirectories.baseDir + path + ".zip";
            progress.unzipPath = AppDirectories.baseDir + path;
            progress.fileVersion = vehicle.getMaxver();
            // This size comes from the server list and is replaced by the response's content
            // length once the download begins.
            progress.totalSize = vehicle.getFilesize();
            task = new ResourceUpdateTask(progress, vehicle, listener);
            manager.addUpdateTask(progress.tag, task);
        }
        // A task holds a single listener, so only the presenter that called last receives its
        // progress.
        task.setProgressListener(listener);
        if (task.progress.status == 4 || task.progress.status == 5 || task.progress.status == 8) {
            task.restart();
        } else {
            task.start();
        }
    }

    public void pauseDownload(VehicleData vehicle) {
        ResourceUpdateTask task = ResourceUpdateManager.getInstance().getUpdateTask(vehicle.getVehiclenum());
        if (task != null) {
            task.pause();
        }
    }

    public void unRegisterDownloadListener(String tag, ProgressListener listener) {
        ResourceUpdateTask task = ResourceUpdateManager.getInstance().getUpdateTask(tag);
        if (task != null) {
            task.unregisterDownloadListener(listener);
        }
    }
}
