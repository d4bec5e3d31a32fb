/*
 * Splash screen view contract that supplies the preference store and is told when asset loading
 * starts and how it ended.
 */
package com.jallalor.mds.sdk.splash;

import com.jallalor.mds.sdk.config.storage.SharedPrefsStore;

public class SplashContract {
    public interface SplashView {
        SharedPrefsStore getSharedFileUtils();

        void showAssetsFileLoading();

        void loadAssetsFileResult(boolean result);
    }
}
