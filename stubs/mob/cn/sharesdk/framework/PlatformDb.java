// Stand-in for ShareSDK's PlatformDb (Mob, not served here): a platform's signed-in account, kept in the app's
// shared preferences as one JSON object.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformDb {
    private final SharedPreferences preferences;
    private final String platformName;

    PlatformDb(Context context, String platformName) {
        this.preferences = context.getSharedPreferences("ShareSDK_PlatformDb", Context.MODE_PRIVATE);
        this.platformName = platformName;
    }

    /** The account as JSON, or null when nobody is signed in. */
    public String exportData() {
        return preferences.getString(platformName, null);
    }

    public void importData(String json) {
        preferences.edit().putString(platformName, json).apply();
    }

    public String getToken() {
        try {
            String data = exportData();
            return data == null ? null : new JSONObject(data).optString("token", null);
        } catch (JSONException e) {
            return null;
        }
    }

    public void removeAccount() {
        preferences.edit().remove(platformName).apply();
    }
}
