// Stand-in for React Native's ReactActivityDelegate: loads the app into the activity (a plain root view where JS
// would render) and hands the activity's life cycle and results to the React context.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;
    private ReactContext reactContext;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost();
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    protected void onCreate(Bundle savedInstanceState) {
        loadApp(mainComponentName);
    }

    protected void loadApp(String appKey) {
        reactContext = getReactNativeHost().getReactContext();
        // Only an empty FrameLayout is shown and the app key is ignored, whereas React Native sets
        // a ReactRootView that starts the named JS component.
        activity.setContentView(new FrameLayout(activity));
    }

    protected void onResume() {
        reactContext.onHostResume(activity);
    }

    protected void onDestroy() {
        reactContext.onHostDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        reactContext.onNewIntent(intent);
    }
}
