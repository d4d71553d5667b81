/*
 * React Native package that supplies a new CustomToastModule for each application context and an
 * empty view-manager list.
 */
package com.prilalin.wanhelp.rn_packages.toastsss;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers only the toast module; this package provides no native views.
 */
public class CustomToastPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The type witness makes the immutable singletonList a List of NativeModule rather than a
        // list of the module class, which the return type needs.
        return Collections.<NativeModule>singletonList(new CustomToastModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
