package com.welravo.instavoice.appcore;

/**
 * Result the models hand back to the engine for an event they answered locally.
 */
public class EventResult extends ServerResult {
}
