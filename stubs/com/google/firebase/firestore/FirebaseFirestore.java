/*
 * Stand-in for Cloud Firestore (firebase-firestore is not served here): a small working in-memory
 * replacement, one store for the whole process, so that what one screen writes the next one reads.
 * Documents live in collections; get, set with merge, update (fails when the document doesn't
 * exist, as Firestore's does) and add (a new document with a generated id) work on that store.
 * Every call answers with a real Task, whose listeners run on the main thread as Firestore's do.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // Documents by path, "collection/id".
    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(name);
    }

    public class CollectionReference {
        private final String name;

        CollectionReference(String name) {
            this.name = name;
        }

        public DocumentReference document(String id) {
            return new DocumentReference(name + "/" + id);
        }

        public Task<DocumentReference> add(Map<String, Object> data) {
            DocumentReference ref = document(UUID.randomUUID().toString());
            ref.set(data, SetOptions.merge());
            return Tasks.forResult(ref);
        }
    }

    public class DocumentReference {
        private final String path;

        DocumentReference(String path) {
            this.path = path;
        }

        public Task<DocumentSnapshot> get() {
            Map<String, Object> data = documents.get(path);
            // Only the top-level map is copied, so nested values stay shared with the store.
            return Tasks.forResult(new DocumentSnapshot(data == null ? null : new HashMap<>(data)));
        }

        // SetOptions.merge() is the only option there is: the fields are merged into the document.
        public Task<Void> set(Map<String, Object> data, SetOptions options) {
            Map<String, Object> document = documents.computeIfAbsent(path, p -> new HashMap<>());
            for (Map.Entry<String, Object> field : data.entrySet()) {
                Object value = field.getValue() == FieldValue.serverTimestamp() ? new Date() : field.getValue();
                // A nested map replaces the stored value whole, whereas Firestore's merge merges
                // it field by field.
                document.put(field.getKey(), value);
            }
            return Tasks.forResult(null);
        }

        public Task<Void> update(Map<String, Object> data) {
            if (!documents.containsKey(path)) {
                return Tasks.forException(new Exception("NOT_FOUND: No document to update: " + path));
            }
            // Keys are stored as plain field names, while Firestore's update reads dotted keys as
            // paths into nested fields.
            return set(data, SetOptions.merge());
        }
    }

    public static class DocumentSnapshot {
        private final Map<String, Object> data;

        DocumentSnapshot(Map<String, Object> data) {
            this.data = data;
        }

        public boolean exists() {
            return data != null;
        }

        // Integers read back as Long, as Firestore stores them.
        public Long getLong(String field) {
            Object value = exists() ? data.get(field) : null;
            return value == null ? null : ((Number) value).longValue();
        }

        public String getString(String field) {
            return exists() ? (String) data.get(field) : null;
        }
    }
}
