package com.valdanor.groupon.exception;

/**
 * An exception which indicates that something has gone wrong with the Api
 * request to Groupon.
 */
public class GrouponException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless the two-argument constructor was used.
     */
    private String mExtra;

    /**
     * Leaves extra as null.
     */
    public GrouponException(String description) {
        super(description);
    }

    public GrouponException(String description, String extra) {
        super(description);

        mExtra = extra;
    }

    public String getExtra() {
        return mExtra;
    }
}
