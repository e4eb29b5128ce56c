/* Stand-in for Firestore's FieldValue (see FirebaseFirestore): the server timestamp, stored as the time of the write. */
package com.google.firebase.firestore;

public final class FieldValue {

    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
