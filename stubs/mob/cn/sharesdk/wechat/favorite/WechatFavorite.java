// Stand-in for ShareSDK's WechatFavorite platform (Mob, not served here): WeChat favourites, through the WeChat app.
package cn.sharesdk.wechat.favorite;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {
    public static final String NAME = "WechatFavorite";

    public WechatFavorite(Context context) {
        super(context, NAME, "com.tencent.mm");
    }
}
