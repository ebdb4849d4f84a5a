package com.welravo.instavoice.exception;

/**
 * Thrown when not enough data is given.
 */

public class InsufficientDataException extends InstaVoiceException {

    /**
     * An explicit serialVersionUID keeps the serialized form stable for this exception.
     */
    private static final long serialVersionUID = 1L;

    public InsufficientDataException(String message) {
        super(message);
    }

}
