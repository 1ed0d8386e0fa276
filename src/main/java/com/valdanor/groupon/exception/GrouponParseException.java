package com.valdanor.groupon.exception;

/**
 * An exception which indicates that we weren't able to parse the response from
 * the server.
 */
public class GrouponParseException extends GrouponException {

    private static final long serialVersionUID = 1L;

    /**
     * The description should say what could not be parsed.
     */
    public GrouponParseException(String description) {
        super(description);
    }
}
