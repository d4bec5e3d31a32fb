package cn.leo.messenger;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MagicMessenger SDK's cross-process sender (no registry serves it): keeps the last
 * bundle sent under each key, as the receiving processes would see it.
 */
public class u6116u8fb3u85a1u715cu68a0u7dd2u8d62 {
    private static final Map<String, Bundle> sent = new HashMap<>();

    public static void 愖辳薡煜梠緒赢(String key, Bundle bundle) {
        sent.put(key, bundle);
    }
}
