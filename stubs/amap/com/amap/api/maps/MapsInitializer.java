// Stand-in for AMap's MapsInitializer (the map renderer is not served here): the privacy answers and the key go to the
// renderer, which does not run here.
package com.amap.api.maps;

import android.content.Context;

/**
 * All three calls are ignored here, while the AMap SDK records the privacy answers and the key for
 * its map.
 */
public class MapsInitializer {
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public static void setApiKey(String key) {
    }
}
