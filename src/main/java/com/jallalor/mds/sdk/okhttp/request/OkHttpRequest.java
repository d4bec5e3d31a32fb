/*
 * Wraps one shared OkHttpClient for two request styles: a JSON POST whose reply is read as a
 * string, and a GET that saves the reply bytes to a file. Both run asynchronously; the response is
 * read on OkHttp's background thread, and only the callback is posted to the main looper, so UI
 * code can run inside callbacks. For posts, 401 goes to onTokenError before the success check,
 * other non-2xx statuses go to onError with the body as the exception message, and network
 * failures go to onRequestFailure.
 */
package com.jallalor.mds.sdk.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 以JSON提交参数, 结果回到主线程
 */
public class OkHttpRequest {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static OkHttpRequest instance;
    /**
     * One client for every request, so connections and threads are pooled across calls.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OkHttpRequest getInstance() {
        if (instance == null) {
            instance = new OkHttpRequest();
        }
        return instance;
    }

    /**
     * 下载到文件; 成功时回调该文件
     */
    public void downloadFile(String url, final File file, final SimpleOkHttpCallback<File> callback) {
        final Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(() -> callback.onRequestFailure(request, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only a 2xx reply is written; the parent directory is created first, and an
                // existing file is overwritten with the body, which bytes() holds fully in memory.
                if (response.isSuccessful()) {
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), response.body().bytes());
                }
                handler.post(() -> {
                    if (response.isSuccessful()) {
                        callback.onSuccess(response, file);
                    } else {
                        // A failed download reports the URL, not the body, as the exception
                        // message.
                        callback.onError(response, response.code(), new IOException(request.url().toString()));
                    }
                });
            }
        });
    }

    public void post(String url, Map<String, Object> params, final SimpleOkHttpCallback<String> callback) {
        final Request request = new Request.Builder().url(url)
                .post(RequestBody.create(GsonUtils.toJsonStr(params), JSON)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(() -> callback.onRequestFailure(request, e));
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, off the main thread, because reading it may block and a
                // response body can be read only once.
                final String body = response.body().string();
                handler.post(() -> {
                    // 401 is tested first, so such a reply never reaches onSuccess or onError.
                    if (response.code() == 401) {
                        callback.onTokenError(response, response.code());
                    } else if (response.isSuccessful()) {
                        callback.onSuccess(response, body);
                    } else {
                        callback.onError(response, response.code(), new IOException(body));
                    }
                });
            }
        });
    }
}
