// Stand-in for React Native's ReactContext: the current activity, activity-result listeners, and JS modules whose
// calls (events) are recorded by the JSBridge.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final CopyOnWriteArrayList<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    JSBridge bridge;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return bridge.getJSModule(jsInterface);
    }

    public JSBridge getBridge() {
        return bridge;
    }

    /** Host side: the activity came to the front. */
    public void onHostResume(Activity activity) {
        // Only the activity is kept, whereas React Native also calls every LifecycleEventListener
        // here; this context has no such listeners.
        currentActivity = new WeakReference<>(activity);
    }

    /** Host side: the activity is gone. */
    public void onHostDestroy(Activity activity) {
        if (currentActivity.get() == activity) currentActivity = new WeakReference<>(null);
    }

    /** Host side: hands an activity result to every listener. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}
