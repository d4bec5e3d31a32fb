/*
 * An eagerly created singleton whose only action, clear, forgets the saved login by writing an
 * empty user name into the shared_file preferences.
 */
package com.jallalor.mds.sdk.account;

import com.jallalor.mds.sdk.config.storage.ContextHolder;
import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

/**
 * 保存的登录账户 (启动时据此恢复登录)
 */
public class AccountCache {
    private static final AccountCache instance = new AccountCache();

    public static AccountCache getInstance() {
        return instance;
    }

    public void clear() {
        SharedPrefsStore.getInstance(ContextHolder.getContext(), "shared_file").setLoginUser("");
    }
}
