/*
 * Native module named ToastExample that shows Android toasts from JavaScript. getConstants exposes
 * SHORT and LONG with Toast.LENGTH_SHORT and Toast.LENGTH_LONG as values, and show hands its
 * duration straight to Toast.makeText, so JS should pass one of those two constants.
 */
package com.prilalin.wanhelp.rn_packages.toastsss;

import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

public class CustomToastModule extends ReactContextBaseJavaModule{

    @Override
    public String getName() {
        return "ToastExample";
    }
    private static ReactApplicationContext reactContext;

    private static final String DURATION_SHORT_KEY = "SHORT";
    private static final String DURATION_LONG_KEY = "LONG";

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(DURATION_SHORT_KEY, Toast.LENGTH_SHORT);
        constants.put(DURATION_LONG_KEY, Toast.LENGTH_LONG);
        return constants;
    }

    public CustomToastModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext=reactContext;
    }

    @ReactMethod
    public void show(String message, int duration) {
        Toast.makeText(getReactApplicationContext(), message, duration).show();
    }
}
