// Stand-in for React Native's WritableNativeMap: a plain Java map with React Native's read rules (an absent key
// throws NoSuchKeyException, but reads as null by getString/getArray/getMap; a read of the wrong type throws
// UnexpectedNativeTypeException).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WritableNativeMap implements WritableMap {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    static ReadableType typeOf(Object value) {
        if (value == null) return ReadableType.Null;
        if (value instanceof Boolean) return ReadableType.Boolean;
        if (value instanceof Number) return ReadableType.Number;
        if (value instanceof String) return ReadableType.String;
        if (value instanceof ReadableMap) return ReadableType.Map;
        if (value instanceof ReadableArray) return ReadableType.Array;
        throw new UnexpectedNativeTypeException("Unsupported value " + value.getClass().getName());
    }

    static <T> T cast(Object value, Class<T> type, String what) {
        if (!type.isInstance(value)) {
            throw new UnexpectedNativeTypeException("Value for " + what + " cannot be cast from "
                    + typeOf(value) + " to " + type.getSimpleName());
        }
        return type.cast(value);
    }

    private Object get(String name) {
        if (!values.containsKey(name)) throw new NoSuchKeyException(name);
        return values.get(name);
    }

    Object toValue(String name) {
        return values.get(name);
    }

    @Override public boolean hasKey(String name) { return values.containsKey(name); }
    /**
     * An absent key reads as null here. React Native's isNull throws NoSuchKeyException for it.
     */
    @Override public boolean isNull(String name) { return values.get(name) == null; }
    @Override public ReadableType getType(String name) { return typeOf(get(name)); }
    /**
     * In this stub, a key that holds null makes getBoolean, getDouble and getInt throw
     * UnexpectedNativeTypeException. React Native's map throws NoSuchKeyException for it, as it
     * does for an absent key.
     */
    @Override public boolean getBoolean(String name) { return cast(get(name), Boolean.class, name); }
    @Override public double getDouble(String name) { return cast(get(name), Number.class, name).doubleValue(); }
    @Override public int getInt(String name) { return cast(get(name), Number.class, name).intValue(); }

    @Override
    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : cast(value, String.class, name);
    }

    @Override
    public ReadableArray getArray(String name) {
        Object value = values.get(name);
        return value == null ? null : cast(value, ReadableArray.class, name);
    }

    @Override
    public ReadableMap getMap(String name) {
        Object value = values.get(name);
        return value == null ? null : cast(value, ReadableMap.class, name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        Iterator<String> keys = new ArrayList<>(values.keySet()).iterator();
        return new ReadableMapKeySetIterator() {
            @Override public boolean hasNextKey() { return keys.hasNext(); }
            @Override public String nextKey() { return keys.next(); }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            map.put(entry.getKey(), toJavaValue(entry.getValue()));
        }
        return map;
    }

    static Object toJavaValue(Object value) {
        if (value instanceof ReadableMap) return ((ReadableMap) value).toHashMap();
        if (value instanceof ReadableArray) return ((ReadableArray) value).toArrayList();
        if (value instanceof Number) return ((Number) value).doubleValue();
        return value;
    }

    @Override public void putNull(String key) { values.put(key, null); }
    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }
    @Override public void putDouble(String key, double value) { values.put(key, value); }
    @Override public void putInt(String key, int value) { values.put(key, value); }
    @Override public void putLong(String key, long value) { values.put(key, value); }
    @Override public void putString(String key, String value) { values.put(key, value); }
    /**
     * Any ReadableArray or ReadableMap is kept here by reference. React Native's WritableNativeMap
     * accepts only its native ones and rejects others.
     */
    @Override public void putArray(String key, ReadableArray value) { values.put(key, value); }
    @Override public void putMap(String key, ReadableMap value) { values.put(key, value); }

    @Override
    public String toString() {
        return JSBridge.toJson(this).toString();
    }
}
