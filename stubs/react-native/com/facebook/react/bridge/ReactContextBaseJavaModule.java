// Stand-in for React Native's ReactContextBaseJavaModule (the host program is not rebuilt here).
package com.facebook.react.bridge;

import android.app.Activity;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule() {
        this(null);
    }

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    public Map<String, Object> getConstants() {
        return null;
    }

    /**
     * Gives null after the no-argument constructor; React Native's version asserts the context is
     * set and throws.
     */
    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    protected final Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }

    public void invalidate() {
    }
}
