// Stand-in for ShareSDK's Email platform (Mob, not served here): the system mail, no client app needed.
package cn.sharesdk.system.email;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {
    public static final String NAME = "Email";

    public Email(Context context) {
        super(context, NAME, null);
    }
}
