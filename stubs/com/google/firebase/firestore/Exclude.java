// Stand-in for firebase-firestore (com.google.firebase.firestore), which no registry here serves:
// an in-memory document store on the device that does the writes the app makes (set, update,
// transactions); nothing is synchronised with a server.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field or getter that is not written to a document. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Exclude {
}
