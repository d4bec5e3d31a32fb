/*
 * Looks up which vehicle models a VCI serial may use, from the JSON map kept in the preferences
 * file named shared_file. Nothing is cached, so each call reads and parses the stored string
 * again.
 */
package com.jallalor.mds.sdk.permission;

import com.google.gson.reflect.TypeToken;
import com.jallalor.mds.C90Application;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * VCI 的车型权限: 保存的 vci_function_powers 为 {"VCI序列号": ["车型号", ...]}
 */
public class PermissionManager {
    private static PermissionManager instance;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public List<String> getPermittedVehicles(String vcisn) {
        String json = SharedPrefsStore.getInstance(C90Application.getInstance(), "shared_file").getVciFunctionPowers();
        // An empty stored string means no device has any vehicle.
        if (json.isEmpty()) {
            return new ArrayList<>();
        }
        Map<String, List<String>> powers = GsonUtils.fromJson(json, new TypeToken<Map<String, List<String>>>() {
        }.getType());
        // An unknown serial also gives a new empty list rather than null.
        return powers.containsKey(vcisn) ? powers.get(vcisn) : new ArrayList<>();
    }
}
