// Stand-in for the JS side of React Native's bridge (the host program is not rebuilt here): it holds the modules
// and view managers the packages create, calls a @ReactMethod by its JS name with JSON arguments, applies
// @ReactProp props to a view that a view manager creates, and records every call into JS (events) as JSON.
package com.facebook.react.bridge;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.react.ReactPackage;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class JSBridge {
    private final ReactApplicationContext context;
    private final LinkedHashMap<String, NativeModule> modules = new LinkedHashMap<>();
    @SuppressWarnings("rawtypes")
    private final LinkedHashMap<String, ViewManager> viewManagers = new LinkedHashMap<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private Consumer<String> output = line -> { };

    JSBridge(ReactApplicationContext context) {
        this.context = context;
    }

    /** Creates every package's modules and view managers; a second module of one JS name is an error. */
    @SuppressWarnings("rawtypes")
    public void register(List<ReactPackage> packages) {
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                NativeModule existing = modules.put(module.getName(), module);
                if (existing != null) {
                    throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
                            + " tried to override " + existing.getClass().getSimpleName() + " for module name "
                            + module.getName());
                }
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                viewManagers.put(manager.getName(), manager);
            }
        }
    }

    public Map<String, NativeModule> getModules() {
        return modules;
    }

    @SuppressWarnings("rawtypes")
    public Map<String, ViewManager> getViewManagers() {
        return viewManagers;
    }

    /** Calls into JS made so far, one JSON object each. */
    public List<JSONObject> getEvents() {
        return events;
    }

    /** Where each settled promise and each call into JS is printed, one JSON line each. */
    public void setOutput(Consumer<String> output) {
        this.output = output;
    }

    /**
     * Calls {@code module.method} as JS does: the arguments come from JSON, a trailing Promise parameter gets a
     * {@link PromiseImpl}. Returns that promise, or the method's own return value.
     */
    public Object call(String moduleName, String methodName, JSONArray args) throws Throwable {
        NativeModule module = modules.get(moduleName);
        if (module == null) throw new IllegalArgumentException("Native module " + moduleName + " is not registered");
        Method method = null;
        // When several @ReactMethod overloads share the name, the last one getMethods returns is
        // called, whereas React Native refuses a module that registers one method name twice.
        for (Method candidate : module.getClass().getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(ReactMethod.class)) {
                method = candidate;
            }
        }
        if (method == null) throw new IllegalArgumentException(moduleName + "." + methodName + " is not a @ReactMethod");
        Class<?>[] types = method.getParameterTypes();
        int expected = types.length;
        if (expected > 0 && types[expected - 1] == Promise.class) expected--;
        if (args.length() != expected) {
            throw new IllegalArgumentException(moduleName + "." + methodName + " got " + args.length()
                    + " arguments, expected " + expected);
        }
        Object[] values = new Object[types.length];
        PromiseImpl promise = null;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                String call = moduleName + "." + methodName;
                promise = new PromiseImpl(settled -> print(settlement(call, settled)));
                values[i] = promise;
            } else {
                values[i] = convert(args.isNull(i) ? null : args.get(i), types[i], null, moduleName + "." + methodName);
            }
        }
        try {
            Object result = method.invoke(module, values);
            return promise != null ? promise : result;
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            // In React Native each call is a message on the modules thread, after which its queue goes idle (and runs
            // its IdleHandlers): an empty message plays that when the looper next idles.
            if (Looper.myLooper() != null) new Handler(Looper.myLooper()).post(() -> { });
        }
    }

    /** Creates a view through the named manager, for the given activity context, and applies the props. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public View createView(Context activityContext, String managerName, JSONObject props) throws Throwable {
        ViewManager manager = viewManagers.get(managerName);
        if (manager == null) throw new IllegalArgumentException("View manager " + managerName + " is not registered");
        View view = manager.createView(new ThemedReactContext(context, activityContext));
        updateProps(manager, view, props);
        return view;
    }

    /** Applies each prop through the manager's @ReactProp setter of that name; unknown props are ignored. */
    @SuppressWarnings("rawtypes")
    public void updateProps(ViewManager manager, View view, JSONObject props) throws Throwable {
        for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
            String key = keys.next();
            for (Method method : manager.getClass().getMethods()) {
                ReactProp prop = method.getAnnotation(ReactProp.class);
                if (prop == null || !prop.name().equals(key)) continue;
                Object value = props.isNull(key) ? null : props.get(key);
                try {
                    method.invoke(manager, view, convert(value, method.getParameterTypes()[1], prop, key));
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        }
    }

    private static Object convert(Object json, Class<?> type, ReactProp prop, String what) {
        if (json == null) {
            if (prop == null || !type.isPrimitive()) {
                if (type.isPrimitive()) throw new UnexpectedNativeTypeException(what + ": null for " + type);
                return null;
            }
            if (type == double.class) return prop.defaultDouble();
            if (type == float.class) return prop.defaultFloat();
            if (type == int.class) return prop.defaultInt();
            return prop.defaultBoolean();
        }
        // A colour may arrive as a string here, while in React Native JS turns colour strings into
        // numbers before they reach a @ReactProp setter.
        if (prop != null && "Color".equals(prop.customType()) && json instanceof String) {
            return Color.parseColor((String) json);
        }
        if (type == String.class || type == Object.class) return json instanceof String || type == Object.class ? json : fail(what, json, type);
        if (type == int.class || type == Integer.class) return number(json, what, type).intValue();
        if (type == double.class || type == Double.class) return number(json, what, type).doubleValue();
        if (type == float.class || type == Float.class) return number(json, what, type).floatValue();
        if (type == long.class || type == Long.class) return number(json, what, type).longValue();
        if (type == boolean.class || type == Boolean.class) {
            return json instanceof Boolean ? json : fail(what, json, type);
        }
        if (type == ReadableMap.class) return json instanceof JSONObject ? fromJson(json) : fail(what, json, type);
        if (type == ReadableArray.class) return json instanceof JSONArray ? fromJson(json) : fail(what, json, type);
        throw new UnexpectedNativeTypeException(what + ": unsupported parameter type " + type.getName());
    }

    private static Number number(Object json, String what, Class<?> type) {
        return json instanceof Number ? (Number) json : (Number) fail(what, json, type);
    }

    private static Object fail(String what, Object json, Class<?> type) {
        throw new UnexpectedNativeTypeException(what + ": " + json + " is not a " + type.getSimpleName());
    }

    /** JSON (org.json values) into React Native maps, arrays and JS numbers (doubles). */
    public static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            WritableNativeMap map = new WritableNativeMap();
            JSONObject object = (JSONObject) json;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(map, key, fromJson(object.opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            WritableNativeArray array = new WritableNativeArray();
            JSONArray list = (JSONArray) json;
            for (int i = 0; i < list.length(); i++) push(array, fromJson(list.opt(i)));
            return array;
        }
        if (json == JSONObject.NULL) return null;
        if (json instanceof Number) return ((Number) json).doubleValue();
        return json;
    }

    static void put(WritableMap map, String key, Object value) {
        if (value == null) map.putNull(key);
        else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
        else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
        else if (value instanceof String) map.putString(key, (String) value);
        else if (value instanceof ReadableMap) map.putMap(key, (ReadableMap) value);
        else if (value instanceof ReadableArray) map.putArray(key, (ReadableArray) value);
        else if (value instanceof Map || value instanceof Collection || value instanceof Object[]) put(map, key, fromJava(value));
        else map.putString(key, value.toString());
    }

    private static void push(WritableArray array, Object value) {
        if (value == null) array.pushNull();
        else if (value instanceof Boolean) array.pushBoolean((Boolean) value);
        else if (value instanceof Number) array.pushDouble(((Number) value).doubleValue());
        else if (value instanceof String) array.pushString((String) value);
        else if (value instanceof ReadableMap) array.pushMap((ReadableMap) value);
        else if (value instanceof ReadableArray) array.pushArray((ReadableArray) value);
        else if (value instanceof Map || value instanceof Collection || value instanceof Object[]) push(array, fromJava(value));
        else array.pushString(value.toString());
    }

    @SuppressWarnings("unchecked")
    private static Object fromJava(Object value) {
        if (value instanceof Map) return Arguments.makeNativeMap((Map<String, Object>) value);
        Collection<?> items = value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : (Collection<?>) value;
        WritableNativeArray array = new WritableNativeArray();
        for (Object item : items) push(array, item);
        return array;
    }

    /** A value as org.json holds it: maps, arrays, lists and Java maps become JSON objects and arrays. */
    public static Object toJson(Object value) {
        try {
            if (value == null) return JSONObject.NULL;
            if (value instanceof ReadableMap) {
                JSONObject object = new JSONObject();
                ReadableMap map = (ReadableMap) value;
                for (ReadableMapKeySetIterator it = map.keySetIterator(); it.hasNextKey(); ) {
                    String key = it.nextKey();
                    object.put(key, toJson(((WritableNativeMap) map).toValue(key)));
                }
                return object;
            }
            if (value instanceof ReadableArray) return toJson(((ReadableArray) value).toArrayList());
            if (value instanceof Map) {
                JSONObject object = new JSONObject();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                }
                return object;
            }
            if (value instanceof Collection) {
                JSONArray array = new JSONArray();
                for (Object item : (Collection<?>) value) array.put(toJson(item));
                return array;
            }
            if (value instanceof Number || value instanceof Boolean || value instanceof String) return value;
            return String.valueOf(value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject settlement(String call, PromiseImpl promise) {
        JSONObject line = new JSONObject();
        try {
            line.put("call", call);
            if (promise.isResolved()) {
                line.put("resolve", toJson(promise.getValue()));
            } else {
                line.put("reject", new JSONObject().put("code", promise.getCode()).put("message", promise.getMessage()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return line;
    }

    private void print(JSONObject line) {
        output.accept(line.toString());
    }

    /** A JS module whose calls are recorded as events (view events only when a view manager exports them). */
    @SuppressWarnings("unchecked")
    <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[] {jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
                    record(method.getName(), args == null ? new Object[0] : args);
                    return null;
                });
    }

    private void record(String method, Object[] args) throws JSONException {
        JSONObject event = new JSONObject();
        if (method.equals("emit")) {
            event.put("event", args[0]).put("data", toJson(args[1]));
        } else if (method.equals("receiveEvent")) {
            String name = (String) args[1];
            // An unknown name is recorded as an error entry and nothing is thrown, whereas in
            // React Native the JS side fails with this message.
            if (!exportedEventNames().contains(name)) {
                event.put("error", "Unsupported top level event type \"" + name + "\" dispatched");
            } else {
                event.put("event", name).put("target", args[0]).put("data", toJson(args[2]));
            }
        } else {
            event.put("event", method).put("data", toJson(java.util.Arrays.asList(args)));
        }
        events.add(event);
        print(event);
    }

    @SuppressWarnings("rawtypes")
    private List<String> exportedEventNames() {
        List<String> names = new ArrayList<>();
        for (ViewManager manager : viewManagers.values()) {
            Map<String, Object> direct = manager.getExportedCustomDirectEventTypeConstants();
            if (direct != null) names.addAll(direct.keySet());
        }
        return names;
    }
}
