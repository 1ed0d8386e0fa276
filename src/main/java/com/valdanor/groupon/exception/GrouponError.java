package com.valdanor.groupon.exception;

/**
 * An exception which indicates that Groupon has returned an invalid response.
 */
public class GrouponError extends GrouponException {

    private static final long serialVersionUID = 1L;

    /**
     * Used when the server answers, but with an invalid result.
     */
    public GrouponError(String description) {
        super(description);
    }
}
