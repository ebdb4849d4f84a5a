// Stand-in for firebase-firestore (com.google.firebase.firestore), which no registry here serves:
// an in-memory document store on the device that does the writes the app makes (set, update,
// transactions); nothing is synchronised with a server.
package com.google.firebase.firestore;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The store: documents by path, each a map of fields. Writes run one after the other on the
 * store's own thread, in the order they were made; their tasks complete there.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "firestore");
        t.setDaemon(true);
        return t;
    });

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /**
     * A document path has an even number of non-empty segments ("calls/42" or "a/b/c/d/");
     * leading and trailing slashes are ignored. Anything else is an IllegalArgumentException.
     */
    public DocumentReference document(String documentPath) {
        if (documentPath == null) throw new IllegalArgumentException("Provided document path must not be null.");
        String path = documentPath.replaceAll("^/+|/+$", "");
        String[] segments = path.split("/", -1);
        for (String s : segments) {
            if (s.isEmpty()) throw new IllegalArgumentException("Invalid path (" + documentPath + "). Paths must not contain // in them.");
        }
        if (segments.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + path + " has " + segments.length);
        }
        return new DocumentReference(this, path);
    }

    /** Runs the function on the store's thread; the task holds its result, or what it threw. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        return Tasks.call(worker, () -> function.apply(new Transaction()));
    }

    Task<Void> write(String path, Map<String, Object> data, boolean merge) {
        final Map<String, Object> fields = new LinkedHashMap<>(data);
        return Tasks.call(worker, () -> {
            synchronized (documents) {
                Map<String, Object> doc = documents.get(path);
                if (merge) {
                    if (doc == null) throw new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path);
                    doc.putAll(fields);
                } else {
                    documents.put(path, fields);
                }
            }
            Log.d("Firestore", (merge ? "update " : "set ") + path + " " + fields.keySet());
            return null;
        });
    }
}
