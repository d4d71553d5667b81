// Stand-in for React Native's ViewManager: creates the native view for a JS component; the JSBridge applies props.
package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

public abstract class ViewManager<T extends View, C extends ReactShadowNode> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** Creates the view with a new id (React Native's tag). */
    public T createView(ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(View.generateViewId());
        return view;
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

}
