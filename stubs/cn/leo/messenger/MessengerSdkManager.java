package cn.leo.messenger;

import android.app.Application;

/**
 * Stand-in for the MagicMessenger SDK (no registry serves it): records that the app started it.
 */
public class MessengerSdkManager {
    private static Application application;

    public static void initAppSdks(Application app) {
        application = app;
    }
}
