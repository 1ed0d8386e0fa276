package com.valdanor.groupon.exception;

/**
 * An exception which indicates that the given credentials are not valid or
 * invalid credentials have been stored.
 */
public class GrouponCredentialsException extends GrouponException {

    private static final long serialVersionUID = 1L;

    /**
     * The description should say which credentials failed.
     */
    public GrouponCredentialsException(String description) {
        super(description);
    }
}
