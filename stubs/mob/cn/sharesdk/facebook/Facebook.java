// Stand-in for ShareSDK's Facebook platform (Mob, not served here): through the Facebook app.
package cn.sharesdk.facebook;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook(Context context) {
        super(context, NAME, "com.facebook.katana");
    }
}
