/* Stand-in for Google Sign-In's client (see GoogleSignIn): the Intent that opens Google's account chooser. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        // Options go into a static field, not into the Intent.
        GoogleSignIn.requested = options;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
    }
}
