package cn.leo.messenger;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the MagicMessenger SDK's cross-process sender (no registry serves it): keeps the last
 * bundle sent under each key, as the receiving processes would see it, and hands it to the
 * subscribers of that key (here all in one process).
 */
public class MagicMessenger {
    private static final Map<String, Bundle> sent = new HashMap<>();
    private static final Map<String, List<Subscriber>> subscribers = new HashMap<>();

    public interface Subscriber {
        void onMessage(Bundle bundle);
    }

    public static void post(String key, Bundle bundle) {
        sent.put(key, bundle);
        for (Subscriber subscriber : new ArrayList<>(subscribers.getOrDefault(key, new ArrayList<>()))) {
            subscriber.onMessage(bundle);
        }
    }

    public static void subscribe(String key, Subscriber subscriber) {
        subscribers.computeIfAbsent(key, k -> new ArrayList<>()).add(subscriber);
    }
}
