// Stand-in for Google Sign-In's status codes (Play services, not served here).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GoogleSignInStatusCodes extends CommonStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        // Only 12501 gets its own name here, unlike the real class.
        if (statusCode == SIGN_IN_CANCELLED) return "SIGN_IN_CANCELLED";
        return CommonStatusCodes.getStatusCodeString(statusCode);
    }
}
