// Stand-in for Google Sign-In's account (Play services, not served here): only a test's own call makes one.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

import java.io.Serializable;

/**
 * Serializable in this stub, unlike the Play services class, which is Parcelable and has no public
 * constructor taking all these fields.
 */
public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final String photoUrl;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName, String givenName,
            String familyName, String photoUrl, String serverAuthCode) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
        this.serverAuthCode = serverAuthCode;
    }

    /** The Android account of this Google account, null without an email. */
    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
