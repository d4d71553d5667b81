// Stand-in for React Native's ReadableArray: the members this project calls.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    boolean isNull(int index);

    ReadableType getType(int index);

    String getString(int index);

    int getInt(int index);

    double getDouble(int index);

    boolean getBoolean(int index);

    ReadableArray getArray(int index);

    ReadableMap getMap(int index);

    ArrayList<Object> toArrayList();
}
