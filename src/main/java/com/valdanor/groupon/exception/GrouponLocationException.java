package com.valdanor.groupon.exception;

/**
 * An exception which indicates that we weren't able to determine the current
 * location.
 */
public class GrouponLocationException extends GrouponException {

    private static final long serialVersionUID = 1L;

    /**
     * Supplies a default message for when no location could be found.
     */
    public GrouponLocationException() {
        super("Unable to determine your location.");
    }

    public GrouponLocationException(String description) {
        super(description);
    }
}
