// Stand-in for React Native's DeviceEventManagerModule: its RCTDeviceEventEmitter is the JS module that receives
// emitted events (recorded by the JSBridge).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
