// Stand-in for ShareSDK's Platform (Mob, not served here): a platform is usable when its client app is installed;
// share hands the content to that app by intent; authorize signs in only the account a test's own call set.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private final String clientPackage;
    private final PlatformDb db;
    private final Handler main = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

    protected Platform(Context context, String name, String clientPackage) {
        this.context = context;
        this.name = name;
        this.clientPackage = clientPackage;
        this.db = new PlatformDb(context, name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** The stand-in has no client sign-in page, so the authorization page is used either way. */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isClientValid() {
        if (clientPackage == null) return true;
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    public void removeAccount(boolean removeCookie) {
        // removeCookie is ignored; the real ShareSDK also clears the authorization page's cookies
        // when it is true.
        db.removeAccount();
    }

    /** Shows the platform's authorization page; without an account set by a test, the user leaves it. */
    public void authorize(String[] permissions) {
        // The permissions are ignored here; the real ShareSDK asks the platform for them on its
        // authorization page.
        main.post(() -> {
            JSONObject account = ShareSDK.takeAuthorizeAccount(getName());
            if (account == null) {
                if (listener != null) listener.onCancel(this, ACTION_AUTHORIZING);
                return;
            }
            db.importData(account.toString());
            HashMap<String, Object> result = new HashMap<>();
            for (Iterator<String> keys = account.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, account.opt(key));
            }
            if (listener != null) listener.onComplete(this, ACTION_AUTHORIZING, result);
        });
    }

    /** Hands the content to the client app with ACTION_SEND; an absent client is an error. */
    public void share(ShareParams params) {
        if (!isClientValid()) {
            main.post(() -> {
                if (listener != null) listener.onError(this, ACTION_SHARE, new Throwable(getName() + "ClientNotExistException"));
            });
            return;
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[] {params.quote, params.text, params.url}) {
            if (part != null && !part.isEmpty()) text.append(text.length() == 0 ? "" : "\n").append(part);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(clientPackage)
                .putExtra(Intent.EXTRA_TEXT, text.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (params.title != null) intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        if (params.imageUrl != null) intent.putExtra("imageUrl", params.imageUrl);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            main.post(() -> {
                if (listener != null) listener.onError(this, ACTION_SHARE, e);
            });
            return;
        }
        main.post(() -> {
            if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<>());
        });
    }

    public static class ShareParams {
        String title;
        String url;
        String text;
        String imageUrl;
        String quote;
        int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setQuote(String quote) {
            this.quote = quote;
        }

        /**
         * Stored but never read here; the real ShareSDK picks the form of the share, such as
         * SHARE_TEXT or SHARE_WEBPAGE, from it.
         */
        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
