package com.welravo.instavoice.async;

/**
 * One entry of a network controller's queue: the event type and its request object, and whether
 * it has already been handed to the controller's message loop.
 */
public class QueuedEvent {
    public int eventType;
    public Object data;
    public boolean addedInMsgQueue = false;
}
