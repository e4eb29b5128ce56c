/* Stand-in for Firestore's SetOptions (see FirebaseFirestore): merge, the one option the app asks for. */
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    public static SetOptions merge() {
        return MERGE;
    }
}
