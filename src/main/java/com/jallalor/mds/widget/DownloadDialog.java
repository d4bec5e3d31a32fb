package com.jallalor.mds.widget;

import android.app.Activity;

import com.jallalor.mds.dialog.NoticeDialog;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.download.DownloadListener;
import com.jallalor.mds.sdk.httpbean.DownloadVehicle;

import java.io.File;

/**
 * 下载车型程序的提示框: NoticeDialog 的下载, 以车型页调用的形式
 */
public class DownloadDialog extends NoticeDialog {
    private boolean overwrite;
    private int index = -1;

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
        this(activity, title, "", message, path, functionName);
        this.overwrite = overwrite;
        this.index = index;
    }

    public void setDownloadListener(DownloadListener listener) {
        setCallback(listener);
    }

    @Override
    protected void download() {
        if (overwrite) {
            delete(dir);
            callback.deleteFinish(index);
        }
        super.download();
    }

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
