// Stand-in for Google Identity's authorization request (Play services, not served here): an account and the scopes
// asked for it.
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.List;

public class AuthorizationRequest {
    final Account account;
    final List<Scope> requestedScopes;

    private AuthorizationRequest(Account account, List<Scope> requestedScopes) {
        this.account = account;
        this.requestedScopes = requestedScopes;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Account account;
        private List<Scope> requestedScopes = List.of();

        public Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        /**
         * Takes a null or empty list as given, unlike Google Identity's builder, which throws
         * IllegalArgumentException.
         */
        public Builder setRequestedScopes(List<Scope> requestedScopes) {
            this.requestedScopes = requestedScopes;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(account, requestedScopes);
        }
    }
}
