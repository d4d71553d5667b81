/*
 * Process-wide event buffer. Setters fill the page, SDK and reflect-version context, and
 * getNetWorkType records the connection kind. addBuriedPointInfo appends timestamped lines under
 * the instance lock. uploadBuriedPointInfo logs the context and all buffered lines as one debug
 * message, then empties the buffer. The context fields are set without locking and read at upload
 * time, so set them before the first upload.
 */
package com.tencent.cloud.ekyc.base.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.tencent.cloud.ekyc.base.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the flow's analytics events ("buried points") with the page and version info; an upload
 * writes the batch to the log and starts a new one (the code names no upload host).
 */
public class BuriedPointManager {
    private static final String TAG = "BuriedPointManager";
    private final List<String> events = new ArrayList<>();
    private String pageInfo = "";
    private String sdkVersion = "";
    private String reflectVersion = "";
    private String netWorkType = "";

    /**
     * Holder idiom: the JVM creates the instance once, on the first getInstance call, without
     * explicit locking.
     */
    private static final class InstanceHolder {
        static final BuriedPointManager instance = new BuriedPointManager();
    }

    public static BuriedPointManager getInstance() {
        return InstanceHolder.instance;
    }

    public static String createErrorInfo(int code, String msg) {
        // Example: code 3 with msg timeout gives {"code":3,"msg":"timeout"}; msg is inserted
        // without escaping.
        return "{\"code\":" + code + ",\"msg\":\"" + msg + "\"}";
    }

    public void initBasePageInfo(Context context) {
        // Package name, device model and API level joined by slashes; empty until this runs.
        pageInfo = context.getPackageName() + "/" + Build.MODEL + "/" + Build.VERSION.SDK_INT;
    }

    public void initManager(String sdkVersion, boolean unused) {
        this.sdkVersion = sdkVersion;
    }

    public void setReflectVersion(String reflectVersion) {
        this.reflectVersion = reflectVersion;
    }

    public String getNetWorkType(Context context) {
        // A null context, a missing service or missing capabilities all lead to "none".
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) {
            netWorkType = "none";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            netWorkType = "wifi";
        } else {
            // A network with neither Wi-Fi nor cellular transport, such as Ethernet, reports
            // "other". The value is also kept in netWorkType for the upload, and stays empty until
            // this method runs once.
            netWorkType = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "cellular" : "other";
        }
        return netWorkType;
    }

    public void addBuriedPointInfo(String event, String subEvent) {
        // With args empty, the stored line ends with a space after event/subEvent.
        addBuriedPointInfo(event, subEvent, "");
    }

    public synchronized void addBuriedPointInfo(String event, String subEvent, String args) {
        events.add(System.currentTimeMillis() + " " + event + "/" + subEvent + " " + args);
    }

    public synchronized void uploadBuriedPointInfo() {
        // An empty buffer writes nothing, so back-to-back uploads log at most one line.
        if (events.isEmpty()) {
            return;
        }
        LogUtil.getInstance().debug(TAG, sdkVersion + " " + reflectVersion + " " + pageInfo + " " + netWorkType
                + " " + events);
        // The buffer is cleared even when debug logging is off, so in that case the events are
        // dropped without output.
        events.clear();
    }
}
