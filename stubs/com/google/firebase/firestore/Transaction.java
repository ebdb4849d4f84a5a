// Stand-in for firebase-firestore (com.google.firebase.firestore), which no registry here serves:
// an in-memory document store on the device that does the writes the app makes (set, update,
// transactions); nothing is synchronised with a server.
package com.google.firebase.firestore;

/** The scope of one FirebaseFirestore.runTransaction call. */
public class Transaction {
    Transaction() {
    }

    public interface Function<TResult> {
        TResult apply(Transaction transaction);
    }
}
