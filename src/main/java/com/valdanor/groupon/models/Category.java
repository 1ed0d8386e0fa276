/*
 * Holds one category by id and name, with child kept as raw JSON text that getChildList parses
 * into nested Category objects, one level per call. Fields are package-private and boxed, so any
 * may be null.
 */
package com.valdanor.groupon.models;

import com.valdanor.groupon.parsers.CategoryParser;
import com.valdanor.groupon.parsers.GroupParser;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class Category implements GrouponModel, Serializable {

    private static final long serialVersionUID = 1L;
    Long id;
    String name;
    String child;
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getChild() {
        return child;
    }
    public void setChild(String child) {
        this.child = child;
    }
    /**
     * The children sent as a JSON array in child; null when child is null or empty.
     */
    public Group<Category> getChildList() {
        if (child == null || child.length() == 0) {
            return null;
        }
        try {
            // Parses afresh on each call and returns a new Group; nothing is cached in the object.
            return new GroupParser<Category>(new CategoryParser()).parse(new JSONArray(child));
        } catch (JSONException e) {
            // Bad JSON and a missing child both give null.
            return null;
        }
    }
}
