// Stand-in for React Native's WritableNativeArray: a plain Java list with React Native's read rules.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {
    private final ArrayList<Object> values = new ArrayList<>();

    private Object get(int index) {
        return values.get(index);
    }

    private String what(int index) {
        return "index " + index;
    }

    @Override public int size() { return values.size(); }
    @Override public boolean isNull(int index) { return get(index) == null; }
    @Override public ReadableType getType(int index) { return WritableNativeMap.typeOf(get(index)); }
    @Override public boolean getBoolean(int index) { return WritableNativeMap.cast(get(index), Boolean.class, what(index)); }
    @Override public double getDouble(int index) { return WritableNativeMap.cast(get(index), Number.class, what(index)).doubleValue(); }
    @Override public int getInt(int index) { return WritableNativeMap.cast(get(index), Number.class, what(index)).intValue(); }

    @Override
    public String getString(int index) {
        Object value = get(index);
        return value == null ? null : WritableNativeMap.cast(value, String.class, what(index));
    }

    @Override
    public ReadableArray getArray(int index) {
        Object value = get(index);
        return value == null ? null : WritableNativeMap.cast(value, ReadableArray.class, what(index));
    }

    @Override
    public ReadableMap getMap(int index) {
        Object value = get(index);
        return value == null ? null : WritableNativeMap.cast(value, ReadableMap.class, what(index));
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) list.add(WritableNativeMap.toJavaValue(value));
        return list;
    }

    @Override public void pushNull() { values.add(null); }
    @Override public void pushBoolean(boolean value) { values.add(value); }
    @Override public void pushDouble(double value) { values.add(value); }
    @Override public void pushInt(int value) { values.add(value); }
    @Override public void pushString(String value) { values.add(value); }
    /**
     * Any ReadableArray or ReadableMap is kept here by reference. React Native's
     * WritableNativeArray accepts only its native arrays and maps and rejects others.
     */
    @Override public void pushArray(ReadableArray array) { values.add(array); }
    @Override public void pushMap(ReadableMap map) { values.add(map); }

    @Override
    public String toString() {
        return JSBridge.toJson(this).toString();
    }
}
