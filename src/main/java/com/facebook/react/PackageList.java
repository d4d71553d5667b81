/*
 * Hands the React Native host its library packages. Each getPackages call builds new WsfAppPackage
 * and Qiniu upload package instances.
 */
package com.facebook.react;

import com.garvilor.QiniuSdkReactNativePackage;
import com.prilalin.framework.WsfAppPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The project's React Native library packages, as autolinking would generate this list.
 */
public class PackageList {
    private final ReactNativeHost reactNativeHost;

    public PackageList(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    public ArrayList<ReactPackage> getPackages() {
        // Copied into an ArrayList because Arrays.asList is fixed-size, so callers can append
        // their own packages.
        return new ArrayList<>(Arrays.<ReactPackage>asList(
            new WsfAppPackage(),
            new QiniuSdkReactNativePackage()
        ));
    }
}
