package com.welravo.instavoice.exception;

/**
 * Thrown when the insufficient data is passed to Builder to construct the object
 */
public class BuilderInsufficientDataException extends InstaVoiceException {

    /**
     * An explicit serialVersionUID keeps the serialized form stable for this exception.
     */
    private static final long serialVersionUID = 1L;

    public BuilderInsufficientDataException(String message) {
        super(message);
    }

}
