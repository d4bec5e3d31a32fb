/*
 * Tracks one download through progress.status. It goes 1 (waiting) to 2 (downloading) to 6
 * (unzipping) to 5 (done), with 3 on pause, 8 on a network error and 4 on failure. download
 * re-checks the status between steps, so a pause from another thread takes effect.
 */
package com.jallalor.mds.sdk.vin.update.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.jallalor.mds.dialog.NoticeDialog;
import com.jallalor.mds.sdk.httpbean.VehicleData;
import com.jallalor.mds.sdk.okhttp.db.OkHttpDownloadDB;
import com.jallalor.mds.sdk.okhttp.download.ProgressListener;
import com.jallalor.mds.sdk.okhttp.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一个车型程序包的下载: 任务一个接一个 (其余等待), 可暂停; 下载完解压到程序目录. 每次状态变化记入
 * OkHttpDownloadDB, 进度与状态在主线程告知监听者
 */
public class ResourceUpdateTask {
    /**
     * Static, so all tasks share this one thread; a second started task stays in status 1 until
     * the running download returns.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());
    public final Progress progress;
    private ProgressListener listener;
    private Call call;

    public ResourceUpdateTask(Progress progress, VehicleData vehicle, ProgressListener listener) {
        this.progress = progress;
        this.listener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void registerDownloadListner(ProgressListener listener) {
        this.listener = listener;
    }

    public void unregisterDownloadListener(ProgressListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * 等待中, 下载中与解压中的任务不再开始
     */
    public void start() {
        if (progress.status == 1 || progress.status == 2 || progress.status == 6) {
            return;
        }
        // Status 1 is set before queuing, so a repeated start is ignored while the task waits.
        update(1);
        executor.execute(this::download);
    }

    public void restart() {
        // Zeroing size and fraction makes listeners show an empty bar again.
        progress.currentSize = 0;
        progress.fraction = 0;
        progress.status = 0;
        start();
    }

    public void pause() {
        // Status 3 is set before cancelling, so the read loop stops and the IOException from the
        // cancelled call is not counted as a network error.
        update(3);
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * 取消并删除下载记录; deleteFile 时也删除已下载的部分
     */
    public void remove(boolean deleteFile) {
        // Set directly rather than through update, so the record is neither rewritten nor reported
        // before it is deleted.
        progress.status = 3;
        if (call != null) {
            call.cancel();
        }
        OkHttpDownloadDB.getInstance().delete(progress.tag);
        if (deleteFile) {
            new File(progress.filePath).delete();
        }
    }

    private void download() {
        // A task paused or removed while still queued has left status 1, so it is skipped when its
        // turn comes.
        if (progress.status != 1) {
            return;
        }
        update(2);
        File file = new File(progress.filePath);
        long startTime = System.currentTimeMillis();
        try {
            call = client.newCall(new Request.Builder().url(progress.url).build());
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    update(4);
                    return;
                }
                progress.totalSize = response.body().contentLength();
                // Every download starts again at byte 0: currentSize is reset here, and
                // FileOutputStream truncates the file.
                progress.currentSize = 0;
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Checking the status on each pass lets a pause stop the loop after the
                    // current buffer.
                    for (int n = in.read(buffer); n != -1 && progress.status == 2; n = in.read(buffer)) {
                        out.write(buffer, 0, n);
                        progress.currentSize += n;
                        // For example, 4096 of 8192 bytes gives fraction 0.5, and after 2000 ms
                        // speed is 4096 * 1000 / 2000 = 2048 bytes per second. Math.max keeps the
                        // divisor at least 1 ms.
                        progress.fraction = progress.currentSize / (float) progress.totalSize;
                        progress.speed = progress.currentSize * 1000 / Math.max(1, System.currentTimeMillis() - startTime);
                        notifyListener();
                    }
                }
            }
            // A stop by pause or remove leaves status 3, so the file is not unzipped.
            if (progress.status != 2) {
                return;
            }
            // Setting status 6 before unzipping lets the catch tell an unzip failure (4) from a
            // download error (8).
            update(6);
            NoticeDialog.unzip(file, new File(progress.unzipPath));
            file.delete();
            update(5);
        } catch (IOException e) {
            // 暂停时中断的下载不算网络错误; 解压失败为失败
            if (progress.status == 2) {
                update(8);
            } else if (progress.status == 6) {
                update(4);
            }
        }
    }

    private void update(int status) {
        progress.status = status;
        // Every status change is persisted before the listener is told.
        OkHttpDownloadDB.getInstance().replace(progress);
        notifyListener();
    }

    private void notifyListener() {
        // The listener is read only when the posted runnable runs on the main thread, so
        // unregistering in between drops that update.
        handler.post(() -> {
            if (listener != null) {
                listener.onProgress(progress);
            }
        });
    }
}
