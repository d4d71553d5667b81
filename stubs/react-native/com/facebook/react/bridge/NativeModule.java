// Stand-in for React Native's NativeModule (the host program is not rebuilt here).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
