// Stand-in for AMap's MapsInitializer (the map renderer is not served here): keeps the privacy answers and the key.
package com.amap.api.maps;

import android.content.Context;

public class MapsInitializer {
    private static boolean privacyShown;
    private static boolean privacyAgreed;
    private static String apiKey;

    public static synchronized void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static synchronized void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public static synchronized void setApiKey(String key) {
        apiKey = key;
    }
}
