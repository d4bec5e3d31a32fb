/*
 * Tells the user a vehicle program is missing or outdated and offers to download it. A download
 * fetches the program zip into a temporary file next to the target directory and unpacks it into
 * that directory. It then registers the directory with MenuCacheManager and reports a VehicleData
 * carrying the new version to the DownloadListener. Failures show a toast and re-enable the
 * download button, and cancelling closes the dialog and tells the listener.
 */
package com.jallalor.mds.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.download.DownloadListener;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.util.MenuCacheManager;
import com.jallalor.mds.sdk.util.MenuConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 车型程序缺失或需更新时的提示: 下载程序包并解压到诊断程序目录
 */
public class NoticeDialog extends Dialog {
    private final Activity activity;
    private final String title;
    private final String vehicleName;
    /**
     * The target is the root path joined directly to vehicleName, for example "/data/" + "Car/X"
     * gives "/data/Car/X". It is protected so subclasses can read it.
     */
    protected final File dir;
    protected DownloadListener callback;

    /**
     * @param vehicleName 程序相对菜单根目录的路径
     */
    public NoticeDialog(Activity activity, String title, String carName, String message, String vehicleName) {
        this(activity, title, carName, message, vehicleName, AppDirectories.baseDir);
    }

    /**
     * @param root 程序包解压到的根目录
     */
    protected NoticeDialog(Activity activity, String title, String carName, String message, String vehicleName, String root) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.vehicleName = vehicleName;
        // The strings are concatenated without a separator, so root must end with one or
        // vehicleName must begin with one.
        dir = new File(root + vehicleName);
        setContentView(R.layout.dialog_notice);
        ((TextView) findViewById(R.id.notice_title)).setText(title);
        ((TextView) findViewById(R.id.notice_car_name)).setText(carName);
        ((TextView) findViewById(R.id.notice_message)).setText(message);
        // setCallback must be called before the user can cancel or finish a download, because
        // callback is used here and in onSuccess without a null check.
        findViewById(R.id.notice_cancel).setOnClickListener(v -> {
            dismiss();
            callback.cancelDownload();
        });
        findViewById(R.id.notice_download).setOnClickListener(v -> download());
    }

    public void setCallback(DownloadListener callback) {
        this.callback = callback;
    }

    protected void download() {
        ((Button) findViewById(R.id.notice_download)).setEnabled(false);
        // The zip lands in the target's parent directory, so the parent of dir must exist for the
        // file to be written.
        File zip = new File(dir.getParentFile(), "download.zip");
        OkHttpRequest.getInstance().downloadFile(AppConfig.imsBaseUrl + "/download/program/" + vehicleName, zip,
                new SimpleOkHttpCallback<File>() {
                    @Override
                    public void onSuccess(Response response, File file) {
                        try {
                            unzip(file, dir);
                            // The trailing separator is added before registering the directory
                            // with the cache.
                            MenuCacheManager.getInstance().addDirectory(dir.getPath() + File.separator);
                            dismiss();
                            // 新程序的版本: Car_Type_Num.txt 的 "车型号,名称,版本" (VIN 码库包没有它)
                            File typeFile = new File(dir, "Car_Type_Num.txt");
                            // The third comma field of the first line is the version, for example
                            // "A01,Name,V1.2" gives "V1.2". With no file or an empty file the
                            // version is null.
                            List<String> config = typeFile.exists() ? MenuConfig.readLines(typeFile) : Collections.emptyList();
                            // The title fills both name fields of the reported VehicleData.
                            callback.downloadFinish(new VehicleData(null, title, null, title, 0, 0,
                                    config.isEmpty() ? null : config.get(0).split(",")[2]));
                        } catch (IOException e) {
                            failed();
                        } finally {
                            // The temporary zip is deleted on both success and IOException.
                            file.delete();
                        }
                    }

                    @Override
                    public void onError(Response response, int errorCode, Exception e) {
                        // The superclass handlers still run before the local failure handling.
                        super.onError(response, errorCode, e);
                        failed();
                    }

                    @Override
                    public void onRequestFailure(Request request, IOException e) {
                        super.onRequestFailure(request, e);
                        failed();
                    }
                });
    }

    private void failed() {
        ToastUtils.show(activity, activity.getString(R.string.str_download_fail));
        ((Button) findViewById(R.id.notice_download)).setEnabled(true);
    }

    /**
     * Extracts each zip entry under dir by its entry name, creating directories for directory
     * entries and for the parents of file entries. Existing files are overwritten. The ZipFile and
     * every stream are closed by try-with-resources, even on error.
     */
    public static void unzip(File zip, File dir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    // transferTo copies the whole entry stream into the output file.
                    in.transferTo(out);
                }
            }
        }
    }
}
