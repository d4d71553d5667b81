// Stand-in for ShareSDK (Mob, not served here): hands out the platforms this project shares to and signs in with.
// Which account the user signs in with on a platform's authorization page is set only by a test's own call.
package cn.sharesdk.framework;

import com.mob.MobSDK;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.line.Line;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;

public class ShareSDK {
    private static final Map<String, JSONObject> accounts = new HashMap<>();

    /** The platform of that name, or null when ShareSDK has none. */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) return new Wechat(MobSDK.getContext());
        if (WechatMoments.NAME.equals(name)) return new WechatMoments(MobSDK.getContext());
        if (WechatFavorite.NAME.equals(name)) return new WechatFavorite(MobSDK.getContext());
        if (Facebook.NAME.equals(name)) return new Facebook(MobSDK.getContext());
        if (Twitter.NAME.equals(name)) return new Twitter(MobSDK.getContext());
        if (Line.NAME.equals(name)) return new Line(MobSDK.getContext());
        if (WhatsApp.NAME.equals(name)) return new WhatsApp(MobSDK.getContext());
        if (GooglePlus.NAME.equals(name)) return new GooglePlus(MobSDK.getContext());
        if (Email.NAME.equals(name)) return new Email(MobSDK.getContext());
        return null;
    }

    /** Test side: the account the user signs in with on that platform's page next; null: nobody signs in. */
    public static void setAuthorizeAccount(String platformName, JSONObject account) {
        if (account == null) accounts.remove(platformName);
        else accounts.put(platformName, account);
    }

    static JSONObject takeAuthorizeAccount(String platformName) {
        return accounts.remove(platformName);
    }
}
