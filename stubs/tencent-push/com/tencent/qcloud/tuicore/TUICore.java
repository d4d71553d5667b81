// Stand-in for Tencent TUICore's event bus (not served here): listeners by key and sub-key, notified by the push side.
package com.tencent.qcloud.tuicore;

import com.tencent.qcloud.tuicore.interfaces.ITUINotification;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The push service (here: a test) notifies the listeners, e.g. when the user taps a push notification. */
public class TUICore {
    private static final Map<String, List<ITUINotification>> listeners = new ConcurrentHashMap<>();

    public static void registerEvent(String key, String subKey, ITUINotification notification) {
        listeners.computeIfAbsent(key + "/" + subKey, k -> new CopyOnWriteArrayList<>()).add(notification);
    }

    public static void notifyEvent(String key, String subKey, Map<String, Object> param) {
        List<ITUINotification> registered = listeners.get(key + "/" + subKey);
        if (registered == null) return;
        for (ITUINotification notification : registered) notification.onNotifyEvent(key, subKey, param);
    }
}
