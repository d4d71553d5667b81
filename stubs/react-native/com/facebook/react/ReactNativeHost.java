// Stand-in for React Native's ReactNativeHost (the host program is not rebuilt here): it hands the packages to the delegate.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactApplicationContext reactContext;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    protected abstract List<ReactPackage> getPackages();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public abstract boolean getUseDeveloperSupport();

    /** The app's React context with every package's modules, made once and kept across activities. */
    public ReactApplicationContext getReactContext() {
        // Built at once on first call, whereas React Native creates the context in the background
        // through its ReactInstanceManager.
        if (reactContext == null) {
            ReactApplicationContext context = new ReactApplicationContext(application);
            context.getBridge().register(getPackages());
            reactContext = context;
        }
        return reactContext;
    }
}
