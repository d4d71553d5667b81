// Stand-in for ShareSDK's WhatsApp platform (Mob, not served here): through the WhatsApp app.
package cn.sharesdk.whatsapp;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WhatsApp extends Platform {
    public static final String NAME = "WhatsApp";

    public WhatsApp(Context context) {
        super(context, NAME, "com.whatsapp");
    }
}
