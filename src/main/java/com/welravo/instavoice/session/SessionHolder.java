package com.welravo.instavoice.session;

/**
 * Type of Common.sessionHolder, the holder of the signed-in session; nothing in the app reads a
 * member of it.
 */
public class SessionHolder {
}
