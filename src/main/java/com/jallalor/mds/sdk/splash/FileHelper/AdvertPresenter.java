/*
 * Splash-screen presenter. start checks storage, reports the result and copies a menu folder from
 * the APK assets into the app root directory. requestAdvert asks the server for splash ads and
 * reports either a list or an empty notice. mContext and mOkHttpRequest come from BaseModel.
 * Results are not returned; every outcome goes to the view, the SplashCallback or the AdListener.
 */
package com.jallalor.mds.sdk.splash.FileHelper;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.listener.AdListener;
import com.jallalor.mds.sdk.base.BaseModel;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.okhttp.request.SimpleOkHttpCallback;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.splash.SplashContract.SplashView;
import com.jallalor.mds.sdk.task.SplashCallback;
import com.jallalor.mds.sdk.vin.bean.AdvertiseOrderInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 启动页: 检查存储, 从assets载入菜单文件, 请求启动广告
 */
public class AdvertPresenter extends BaseModel {
    private final SplashView view;
    private final SplashCallback callback;
    private final AdListener adListener;

    public AdvertPresenter(SplashView view, SplashCallback callback, AdListener adListener) {
        this.view = view;
        this.callback = callback;
        this.adListener = adListener;
    }

    /**
     * @param isForce  是否覆盖已有的菜单文件
     * @param menuName assets中菜单文件的目录
     */
    public void start(boolean isForce, String menuName, String productId, String server) {
        // Loading is shown before the storage check, so the view sees it even when the copy is
        // skipped.
        view.showAssetsFileLoading();
        boolean storage = AppDirectories.init(mContext);
        // The callback learns the storage result in both cases; loadAssetsFileResult is called
        // only when storage is available.
        callback.onStorageChecked(storage);
        if (storage) {
            // Mirrors assets/<menuName> into rootDir/<menuName>: for menuName "menu", the asset
            // menu/a/b.xml ends up at rootDir/menu/a/b.xml.
            view.loadAssetsFileResult(copyAssets(mContext.getAssets(), menuName, new File(AppDirectories.rootDir, menuName), isForce));
        }
    }

    private boolean copyAssets(AssetManager assets, String path, File target, boolean isForce) {
        try {
            // An asset path with no children is copied as a file; a path with children is treated
            // as a directory and recursed into.
            String[] children = assets.list(path);
            if (children == null || children.length == 0) {
                // Without isForce, an existing file is left untouched and counts as success.
                if (!isForce && target.exists()) {
                    return true;
                }
                // Creates the parent directories first; if the parent still does not exist,
                // FileOutputStream throws, and the copy returns false.
                target.getParentFile().mkdirs();
                try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                return true;
            }
            // An existing directory is reused; otherwise it must be created, or the copy fails.
            if (!target.isDirectory() && !target.mkdirs()) {
                return false;
            }
            for (String child : children) {
                // Stops at the first child that fails, so its later siblings are not copied.
                if (!copyAssets(assets, path + "/" + child, new File(target, child), isForce)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            // Any I/O error, including opening an asset that does not exist, becomes false.
            return false;
        }
    }

    public void requestAdvert(String path, String positionId, String slotId, String sizeCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("positionId", positionId);
        params.put("slotId", slotId);
        params.put("sizeCode", sizeCode);
        // Posts the position, slot and size codes to a path under the API base URL.
        mOkHttpRequest.post(AppConfig.apiV1Url + path, params, new SimpleOkHttpCallback<String>() {
            @Override
            public void onSuccess(Response response, String body) {
                try {
                    Map<String, Object> map = GsonUtils.toMap(body);
                    // Only a result equal to the string "10000" counts as success; any other
                    // value, or an exception while parsing, falls through to onAdvertiseEmpty.
                    if ("10000".equals(map.get("result"))) {
                        // toMap yields generic values, so the data part is written back to JSON
                        // and parsed again as a typed list of AdvertiseOrderInfo.
                        ArrayList<AdvertiseOrderInfo> ads = GsonUtils.fromJson(GsonUtils.toJsonStr(map.get("data")),
                                new TypeToken<ArrayList<AdvertiseOrderInfo>>() {
                                }.getType());
                        adListener.onAdvertiseLoaded(ads);
                        // Returning here keeps onAdvertiseEmpty from also being called.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adListener.onAdvertiseEmpty();
            }

            @Override
            public void onError(Response response, int errorCode, Exception e) {
                super.onError(response, errorCode, e);
                // An HTTP error ends as an empty result after the base class handling.
                adListener.onAdvertiseEmpty();
            }

            @Override
            public void onRequestFailure(Request request, IOException e) {
                super.onRequestFailure(request, e);
                // A network failure also ends as an empty result after the base class handling.
                adListener.onAdvertiseEmpty();
            }
        });
    }
}
