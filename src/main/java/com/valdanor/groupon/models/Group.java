package com.valdanor.groupon.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A list of models that is itself a model, so a parser can return it.
 */
public class Group<T extends GrouponModel> extends ArrayList<T> implements GrouponModel, Serializable {

    private static final long serialVersionUID = 1L;
    private String type;
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
}
