/*
 * Downloads a diagnosis program or VIN code library through NoticeDialog, with the install folder
 * chosen by the constructor and an optional wipe of the existing install first. After
 * constructing, the caller registers a callback, setListener for the VIN library or
 * setDownloadListener otherwise. download then relies on the dir and callback fields inherited
 * from NoticeDialog.
 */
package com.jallalor.mds.widget;

import android.app.Activity;

import com.jallalor.mds.dialog.NoticeDialog;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.download.DownloadDialogListener;
import com.jallalor.mds.sdk.download.DownloadListener;
import com.jallalor.mds.sdk.httpbean.DownloadVehicle;
import com.jallalor.mds.sdk.httpbean.DownloadVinDbData;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.model.Progress;

import java.io.File;

/**
 * 下载车型程序的提示框: NoticeDialog 的下载, 以车型页调用的形式
 */
public class DownloadDialog extends NoticeDialog {
    /**
     * Only the constructor taking an index sets this; with it false, download goes straight to
     * NoticeDialog's.
     */
    private boolean overwrite;
    /**
     * Stays -1 unless that constructor sets it, and is passed unchanged to deleteFinish.
     */
    private int index = -1;
    /**
     * Set only by the VIN library constructor and read by setListener's callbacks, so the two
     * belong together.
     */
    private DownloadVinDbData vinDbData;

    /**
     * 连接页的车型: 程序在菜单根目录下的 clientPath
     */
    public DownloadDialog(Activity activity, String title, String message, DownloadVehicle vehicle, SharedPrefsStore prefs) {
        super(activity, title, vehicle.getName(), message, vehicle.getClientPath(), AppDirectories.rootDir);
    }

    /**
     * 品牌列表的车型: 程序在诊断程序目录下的 path
     */
    public DownloadDialog(Activity activity, String title, String carName, String message, String path, String functionName) {
        super(activity, title, carName, message, path);
    }

    /**
     * overwrite 时先删除已安装的程序, 并以 deleteFinish(index) 告知
     */
    public DownloadDialog(Activity activity, String title, boolean overwrite, String message, String path, String functionName, int index) {
        // Delegates with an empty car name; overwrite and index act only later, in download.
        this(activity, title, "", message, path, functionName);
        this.overwrite = overwrite;
        this.index = index;
    }

    /**
     * VIN 码库的更新: 码库包解压到菜单根目录下其 path; 装好后记下其版本
     */
    public DownloadDialog(Activity activity, String vehicleName, String message, DownloadVinDbData data) {
        super(activity, vehicleName, vehicleName, message, data.getPath(), AppDirectories.rootDir);
        vinDbData = data;
    }

    /**
     * VIN 码库: 装好时进度为 1; 取消时用现有的码库
     */
    public void setListener(final DownloadDialogListener listener) {
        setCallback(new DownloadListener() {
            @Override
            public void cancelDownload() {
                // With any other constructor vinDbData is null, and the listener receives null.
                listener.onVinDbDataSelected(vinDbData);
            }

            @Override
            public void deleteFinish(int status) {
            }

            @Override
            public void downloadFinish(VehicleData vehicleData) {
                // The version is stored in the "shared_file" preferences before progress 1 is
                // reported, so a listener reading it sees the new version.
                SharedPrefsStore.getInstance(getContext(), "shared_file").setVinDbVersion(vinDbData.getVersion());
                listener.onDownloadProgress(new Progress(1));
            }
        });
    }

    public void setDownloadListener(DownloadListener listener) {
        // Replaces whatever callback setListener installed; the last call wins.
        setCallback(listener);
    }

    @Override
    protected void download() {
        // The wipe runs synchronously, before NoticeDialog's download starts.
        if (overwrite) {
            delete(dir);
            // callback must already be set when overwrite is on, since deleteFinish is called on
            // it directly.
            callback.deleteFinish(index);
        }
        super.download();
    }

    /**
     * Depth-first: children go first because File.delete removes only empty directories; failures
     * are ignored, and a missing path lists null and deletes nothing.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }
}
