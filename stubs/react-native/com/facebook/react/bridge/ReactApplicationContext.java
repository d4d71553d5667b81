// Stand-in for React Native's ReactApplicationContext: the context the host hands each package; it holds the bridge.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext() == null ? context : context.getApplicationContext());
        bridge = new JSBridge(this);
    }
}
