/*
 * React Native package that gives the bridge one Qiniu upload native module per application
 * context and no view managers.
 */
package com.garvilor;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the Qiniu upload module, whose constructor is visible only in this package; no views.
 */
public class QiniuSdkReactNativePackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A new module is built for each context the bridge passes in; singletonList returns an
    // immutable one-item list.
    return Collections.<NativeModule>singletonList(new QiniuSdkReactNativeModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
