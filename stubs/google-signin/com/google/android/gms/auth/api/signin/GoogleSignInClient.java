// Stand-in for Google Sign-In's client (Play services, not served here): signs out and makes the sign-in screen's
// intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** Nobody stays signed in between two sign-ins here, so signing out always succeeds at once. */
    public Task<Void> signOut() {
        // Nothing is cleared here; the real client also forgets the cached signed-in account.
        return Tasks.forResult(null);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms")
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("scopes", options.scopes.toArray(new String[0]));
    }
}
