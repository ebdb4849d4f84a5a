package com.welravo.instavoice.appcore;

/**
 * Result of a contact request: the engine response plus whether the event was queued.
 */
public class ContactsResult extends ChatListResult {
    public boolean eventResult = false;
}
