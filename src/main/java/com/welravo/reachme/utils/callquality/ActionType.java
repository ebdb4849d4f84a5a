/*
 * Outcome a rating range hands its trackers after sorting one rating against its bounds.
 */
package com.welravo.reachme.utils.callquality;

public enum ActionType {
    UPDATE,
    RESET,
    ACTION,
}
