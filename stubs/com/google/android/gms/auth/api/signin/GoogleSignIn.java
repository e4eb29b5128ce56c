/*
 * Stand-in for Google Sign-In (play-services-auth; a sign-in service, so a plain stand-in). The
 * account chooser is Google's part and is not rebuilt: its answer comes back to the activity's
 * onActivityResult as an Intent with the chosen account's email in the extra "email" and its name
 * in "name". No Intent, or none with an email, is a cancelled sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    // The options of the last sign-in asked for.
    static GoogleSignInOptions requested = GoogleSignInOptions.DEFAULT_SIGN_IN;

    /**
     * The activity is never used here; the client holds only the options.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        // The token comes from the options of the last getSignInIntent call.
        return Tasks.forResult(new GoogleSignInAccount(requested.idTokenClientId, email, data.getStringExtra("name")));
    }
}
