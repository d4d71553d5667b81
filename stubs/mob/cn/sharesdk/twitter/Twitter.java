// Stand-in for ShareSDK's Twitter platform (Mob, not served here): X, through the X app.
package cn.sharesdk.twitter;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {
    public static final String NAME = "Twitter";

    public Twitter(Context context) {
        super(context, NAME, "com.twitter.android");
    }
}
