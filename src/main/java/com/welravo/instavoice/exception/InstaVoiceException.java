/*
 * Checked base exception for app errors, carrying only a message.
 */
package com.welravo.instavoice.exception;

public class InstaVoiceException extends Exception {

    public InstaVoiceException(String message) {
        super(message);
    }

}
