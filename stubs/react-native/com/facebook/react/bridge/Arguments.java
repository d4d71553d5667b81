// Stand-in for React Native's Arguments: creates maps and arrays and converts plain Java values into them.
package com.facebook.react.bridge;

import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** Nested maps, lists and arrays become maps and arrays; every number is kept as a JS number. */
    public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap map = new WritableNativeMap();
        if (objects == null) return map;
        for (Map.Entry<String, Object> entry : objects.entrySet()) {
            JSBridge.put(map, entry.getKey(), entry.getValue());
        }
        return map;
    }
}
