package com.welravo.instavoice.exception;

/**
 * Thrown when the invalid data is passed to Builder to construct the object
 */
public class BuilderInvalidDataException extends InstaVoiceException {

    /**
     * An explicit serialVersionUID keeps the serialized form stable for this exception.
     */
    private static final long serialVersionUID = 1L;

    public BuilderInvalidDataException(String message) {
        super(message);
    }
}
