// Stand-in for Google Identity's authorization client (Play services, not served here): nothing is granted ahead,
// so every request needs the consent screen; its result holds the AuthorizationResult that a test's own call puts
// under EXTRA_AUTHORIZATION_RESULT.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class AuthorizationClient {
    public static final String ACTION_CONSENT = "com.google.android.gms.auth.api.identity.CONSENT";
    public static final String EXTRA_AUTHORIZATION_RESULT = "com.google.android.gms.auth.api.identity.result";

    private final Context context;

    AuthorizationClient(Context context) {
        this.context = context;
    }

    public Task<AuthorizationResult> authorize(AuthorizationRequest request) {
        // Without an account this fails with SIGN_IN_REQUIRED; the real client lets the user
        // choose an account instead.
        if (request.account == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_REQUIRED)));
        }
        List<String> scopes = new ArrayList<>();
        for (Scope scope : request.requestedScopes) scopes.add(scope.getScopeUri());
        Intent consent = new Intent(ACTION_CONSENT).setPackage("com.google.android.gms")
                .putExtra("account", request.account.name)
                .putExtra("scopes", scopes.toArray(new String[0]));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, consent, PendingIntent.FLAG_IMMUTABLE);
        // Every request is answered with a consent screen, even for scopes granted before; the
        // real client returns the token at once when nothing needs consent.
        return Tasks.forResult(new AuthorizationResult(null, List.of(), null, pendingIntent));
    }

    public AuthorizationResult getAuthorizationResultFromIntent(Intent data) throws ApiException {
        AuthorizationResult result = (AuthorizationResult) data.getSerializableExtra(EXTRA_AUTHORIZATION_RESULT);
        if (result == null) throw new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        return result;
    }
}
