/*
 * Runs one data operation, chosen by the last dataOperate call made before run. The checkbox
 * overload collects the checked files, and the path overload stores a root-relative folder and
 * whether to refresh. run then either deletes local files itself or posts to the server. post
 * hands each answer to onAnswer, which appends listing pages or writes downloaded files, and only
 * then tells the result listener. onAnswer reads isPullRefresh when the answer arrives, not when
 * the request was sent.
 */
package com.jallalor.mds.sdk.datasave.presenter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jallalor.mds.sdk.config.AppConfig;
import com.jallalor.mds.sdk.config.AppDirectories;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.datasave.model.DataSaveMenu;
import com.jallalor.mds.sdk.datasave.views.IDataSaveShowOperateResult;
import com.jallalor.mds.sdk.okhttp.request.ApiResultCallback;
import com.jallalor.mds.sdk.okhttp.request.OkHttpRequest;
import com.jallalor.mds.sdk.util.ByteFileWriter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据资料的操作: 删除本地文件; 登录用户在服务器上的数据 (按相对菜单根目录的路径) 的列表 (分页),
 * 上传, 删除与下载 (写回本地同一路径)
 */
public class DataSaveShowOperate implements IDataSaveShowOperate {
    private final IDataSaveShowOperateResult result;
    private final String serialNo;
    private final SharedPrefsStore sharedFileUtils;
    /**
     * Server files listed so far. It grows page by page, is cleared on pull refresh, and
     * getServiceMenuList returns this same list object.
     */
    private final List<DataSaveMenu> serviceMenuList = new ArrayList<>();
    /**
     * Holds only checked entries that are files; a checked directory is left out.
     */
    private final List<DataSaveMenu> chosenList = new ArrayList<>();
    private String path;
    private boolean isPullRefresh;
    private int operateType;
    /**
     * The last page the server has answered. It changes only in onAnswer, so a failed request asks
     * for the same page again.
     */
    private int page;

    public DataSaveShowOperate(IDataSaveShowOperateResult result, String serialNo, SharedPrefsStore sharedFileUtils) {
        this.result = result;
        this.serialNo = serialNo;
        this.sharedFileUtils = sharedFileUtils;
    }

    @Override
    public void dataOperate(boolean[] checked, List<DataSaveMenu> menus, int operateType) {
        this.operateType = operateType;
        chosenList.clear();
        // Stops at the shorter of menus and checked, so any extra flags or items are ignored.
        for (int i = 0; i < menus.size() && i < checked.length; i++) {
            if (checked[i] && menus.get(i).isFile()) {
                chosenList.add(menus.get(i));
            }
        }
    }

    @Override
    public void dataOperate(String path, boolean isPullRefresh, int operateType) {
        this.path = relativePath(path);
        this.isPullRefresh = isPullRefresh;
        this.operateType = operateType;
    }

    @Override
    public List<DataSaveMenu> getServiceMenuList() {
        return serviceMenuList;
    }

    @Override
    public void run() {
        Map<String, Object> params = new HashMap<>();
        List<String> paths = new ArrayList<>();
        try {
            switch (operateType) {
                // Local delete stops at the first file that cannot be deleted and reports its name
                // with code 0. Files deleted before it stay deleted, and an empty choice reports
                // success at once.
                case 0:
                    for (DataSaveMenu menu : chosenList) {
                        if (!new File(menu.getMenuPath()).delete()) {
                            result.onErrorResult(menu.getMenuName(), 0);
                            return;
                        }
                    }
                    result.onSuccessResult(null, 0);
                    return;
                case 2:
                    List<Map<String, String>> files = new ArrayList<>();
                    for (DataSaveMenu menu : chosenList) {
                        Map<String, String> file = new HashMap<>();
                        file.put("path", relativePath(menu.getMenuPath()));
                        // The whole file is read and decoded as UTF-8 text. Its path is sent
                        // root-relative, so a later download can rebuild it under rootDir.
                        file.put("content", new String(Files.readAllBytes(new File(menu.getMenuPath()).toPath()), StandardCharsets.UTF_8));
                        files.add(file);
                    }
                    params.put("files", files);
                    post("/datasave/upload", params, 2);
                    return;
                case 4:
                case 5:
                    params.put("path", path);
                    // Example: with page at 2, loading more requests page 3, while a pull refresh
                    // requests page 1. Both operation 4 and 5 answer with code 3.
                    params.put("page", isPullRefresh ? 1 : page + 1);
                    post("/datasave/list", params, 3);
                    return;
                default:
                    // Operation 1 posts to delete with code 1; any other value posts to download
                    // with that value as the code. Paths are sent as stored, and server entries
                    // already hold relative paths.
                    for (DataSaveMenu menu : chosenList) {
                        paths.add(menu.getMenuPath());
                    }
                    params.put("paths", paths);
                    post(operateType == 1 ? "/datasave/delete" : "/datasave/download", params, operateType);
            }
        } catch (Exception e) {
            // Errors raised before sending, such as a file that cannot be read, are reported with
            // operateType as the code.
            result.onErrorResult(e.getMessage(), operateType);
        }
    }

    private void post(String url, Map<String, Object> params, final int code) {
        // Every request carries the guid from preferences and the serial number given at
        // construction.
        params.put("guid", sharedFileUtils.getGuid());
        params.put("serialNo", serialNo);
        OkHttpRequest.getInstance().post(AppConfig.apiV1Url + url, params, new ApiResultCallback() {
            @Override
            public void onResult(JsonElement data) {
                try {
                    // onAnswer runs before onSuccessResult, so the listener already sees the new
                    // list or the written files. A malformed answer becomes onErrorResult with the
                    // same code.
                    onAnswer(data, code);
                    result.onSuccessResult(data, code);
                } catch (Exception e) {
                    result.onErrorResult(e.getMessage(), code);
                }
            }

            @Override
            public void onFailed(String message) {
                result.onErrorResult(message, code);
            }
        });
    }

    private void onAnswer(JsonElement data, int code) throws Exception {
        if (code == 3) {
            page = isPullRefresh ? 1 : page + 1;
            if (isPullRefresh) {
                serviceMenuList.clear();
            }
            for (JsonElement element : data.getAsJsonArray()) {
                String file = element.getAsString();
                // Server entries are files (type 1) named after the last part of their path; their
                // path is the relative path as the server sent it.
                serviceMenuList.add(new DataSaveMenu(new File(file).getName(), file, 1));
            }
        } else if (code == 6) {
            for (JsonElement element : data.getAsJsonArray()) {
                JsonObject file = element.getAsJsonObject();
                File target = new File(AppDirectories.rootDir, file.get("path").getAsString());
                // Each downloaded file is written under rootDir at its relative path, with
                // directory and name split apart for ByteFileWriter.
                ByteFileWriter.writeToDirectory(file.get("content").getAsString(), target.getName(), target.getParent());
            }
        }
    }

    private static String relativePath(String path) {
        // Paths outside rootDir pass through unchanged. For example, rootDir followed by
        // "/Records/a.txt" becomes "/Records/a.txt".
        return path.startsWith(AppDirectories.rootDir) ? path.substring(AppDirectories.rootDir.length()) : path;
    }
}
