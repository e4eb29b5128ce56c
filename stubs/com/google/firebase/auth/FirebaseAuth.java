/*
 * Stand-in for Firebase Auth (firebase-auth is not served here; a sign-in service, so a plain
 * stand-in). signInWithCredential signs in the Google account that the credential's ID token names
 * (see GoogleSignInAccount for its form), and getCurrentUser() returns it for the rest of the
 * process; a credential without a usable ID token is refused with a failed Task.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public interface AuthResult {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The ID token: the web client id, the account's email and its name, a line each.
        String[] token = credential.idToken == null ? new String[0] : credential.idToken.split("\n", -1);
        // Only the line count and a nonempty email are checked; no signature is verified.
        if (token.length != 3 || token[1].isEmpty()) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed"));
        }
        // The uid is derived from the email, not assigned by Firebase.
        String uid = UUID.nameUUIDFromBytes(token[1].getBytes(StandardCharsets.UTF_8)).toString();
        currentUser = new FirebaseUser(uid, token[2].isEmpty() ? null : token[2], token[1]);
        return Tasks.forResult(new AuthResult() {
        });
    }
}
