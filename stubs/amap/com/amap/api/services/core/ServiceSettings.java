// Replacement for AMap search's ServiceSettings (its server can't be had here): the privacy answers and the key that
// every search checks.
package com.amap.api.services.core;

import android.content.Context;

public class ServiceSettings {
    private static final ServiceSettings INSTANCE = new ServiceSettings();
    private static boolean privacyShown;
    private static boolean privacyAgreed;
    private volatile String apiKey;

    public static ServiceSettings getInstance() {
        return INSTANCE;
    }

    public static synchronized void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static synchronized void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    /** Searches may run only once the privacy policy naming the search was shown and agreed to. */
    public static synchronized boolean isPrivacyAgreed() {
        return privacyShown && privacyAgreed;
    }

    public void setApiKey(String key) {
        apiKey = key;
    }

    public String getApiKey() {
        return apiKey;
    }
}
