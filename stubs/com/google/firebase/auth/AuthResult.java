// Stand-in for firebase-auth (com.google.firebase.auth), which no registry here serves: a sign-in
// service is not rebuilt. This plain stand-in signs in anonymously on the device: the user is a
// new random uid, kept for the life of the process.
package com.google.firebase.auth;

/** The outcome of a sign-in: the signed-in user. */
public interface AuthResult {
    FirebaseUser getUser();
}
