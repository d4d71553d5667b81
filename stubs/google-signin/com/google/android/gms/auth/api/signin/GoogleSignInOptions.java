// Stand-in for Google Sign-In's options (Play services, not served here): the client id and profile scopes asked for.
package com.google.android.gms.auth.api.signin;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {
    /**
     * Holds only openid; the real DEFAULT_SIGN_IN also asks for the user's ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, Set.of("openid"));

    final String serverClientId;
    final Set<String> scopes;

    private GoogleSignInOptions(String serverClientId, Set<String> scopes) {
        this.serverClientId = serverClientId;
        this.scopes = scopes;
    }

    public static final class Builder {
        private String serverClientId;
        private final Set<String> scopes;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            scopes = new LinkedHashSet<>(options.scopes);
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public Builder requestProfile() {
            scopes.add("profile");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, scopes);
        }
    }
}
