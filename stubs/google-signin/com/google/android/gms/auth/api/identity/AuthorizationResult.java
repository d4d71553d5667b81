// Stand-in for Google Identity's authorization result (Play services, not served here): either a consent screen to
// show (pending intent) or the granted access token, which only a test's own call makes.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.Serializable;
import java.util.List;

public class AuthorizationResult implements Serializable {
    private final String accessToken;
    private final List<String> grantedScopes;
    private final GoogleSignInAccount account;
    /**
     * Transient, so a result that comes back through EXTRA_AUTHORIZATION_RESULT has no pending
     * intent and hasResolution is false; the real result is Parcelable.
     */
    private final transient PendingIntent pendingIntent;

    public AuthorizationResult(String accessToken, List<String> grantedScopes, GoogleSignInAccount account,
            PendingIntent pendingIntent) {
        this.accessToken = accessToken;
        this.grantedScopes = grantedScopes;
        this.account = account;
        this.pendingIntent = pendingIntent;
    }

    public boolean hasResolution() {
        return pendingIntent != null;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getGrantedScopes() {
        return grantedScopes;
    }

    public GoogleSignInAccount toGoogleSignInAccount() {
        return account;
    }
}
