// Stand-in for firebase-firestore (com.google.firebase.firestore), which no registry here serves:
// an in-memory document store on the device that does the writes the app makes (set, update,
// transactions); nothing is synchronised with a server.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

/** One document of the store, by its slash-separated path. */
public class DocumentReference {
    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    /** Replaces the whole document with the given fields, creating it if needed. */
    public Task<Void> set(Map<String, Object> data) {
        return store.write(path, data, false);
    }

    /** Changes the given fields of an existing document; fails if the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        return store.write(path, data, true);
    }

    @Override
    public String toString() {
        return "DocumentReference(" + path + ")";
    }
}
