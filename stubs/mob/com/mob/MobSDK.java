// Stand-in for Mob's MobSDK (not served here): the members this project calls. It keeps the user's answer to the
// privacy policy, which the real SDK sends to its server.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Boolean policyGrantResult;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGrantResult = granted;
    }

    /** The user's last answer to the privacy policy, null before any. */
    public static Boolean getPolicyGrantResult() {
        return policyGrantResult;
    }

    /** The application, found as the real SDK finds it when the app never called an init. */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("MobSDK has no application context", e);
        }
    }
}
