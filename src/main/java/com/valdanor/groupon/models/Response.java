/*
 * Holds a code and message pair. code is a boxed Integer, so it is null when unset, and comparing
 * it by unboxing then throws NullPointerException.
 */
package com.valdanor.groupon.models;

import java.io.Serializable;

public class Response implements GrouponModel, Serializable {

    private static final long serialVersionUID = 1L;
    Integer code;
    String message;
    public Integer getCode() {
        return code;
    }
    public void setCode(Integer code) {
        this.code = code;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
}
