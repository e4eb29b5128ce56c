/*
 * Stand-in for Google Sign-In's account (see GoogleSignIn). Its ID token, for the web client id
 * that was asked, names the account for Firebase: that client id, the email and the name, a line
 * each. Without a client id asked for, there is no token.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String clientId, String email, String name) {
        // A plain-text token, not the signed JWT that Google returns.
        idToken = clientId == null ? null : clientId + "\n" + email + "\n" + (name == null ? "" : name);
    }

    public String getIdToken() {
        return idToken;
    }
}
