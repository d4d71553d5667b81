// Stand-in for ShareSDK's GooglePlus platform (Mob, not served here): Google sign-in, through Google Play services.
package cn.sharesdk.google;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class GooglePlus extends Platform {
    public static final String NAME = "GooglePlus";

    public GooglePlus(Context context) {
        super(context, NAME, "com.google.android.gms");
    }
}
