// Stand-in for firebase-firestore (com.google.firebase.firestore), which no registry here serves:
// an in-memory document store on the device that does the writes the app makes (set, update,
// transactions); nothing is synchronised with a server.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

/** A failed write, e.g. an update of a document that does not exist. */
public class FirebaseFirestoreException extends FirebaseException {
    FirebaseFirestoreException(String message) {
        super(message);
    }
}
