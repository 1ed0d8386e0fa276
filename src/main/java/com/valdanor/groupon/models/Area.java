/*
 * Holds one area: id, name, code, type, orderNo and a child string of raw JSON. getChildList
 * parses that string into nested Area objects, one level per call, since each child carries its
 * own child string. Fields are boxed and may be null; they are package-private, so other packages
 * use the accessors.
 */
package com.valdanor.groupon.models;

import com.valdanor.groupon.parsers.AreaParser;
import com.valdanor.groupon.parsers.GroupParser;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class Area implements GrouponModel, Serializable {

    private static final long serialVersionUID = 1L;
    Long id;
    String name;
    String child;
    String code;
    Long type;
    Long orderNo;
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
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public Long getType() {
        return type;
    }
    public void setType(Long type) {
        this.type = type;
    }
    public Long getOrderNo() {
        return orderNo;
    }
    public void setOrderNo(Long orderNo) {
        this.orderNo = orderNo;
    }
    /**
     * The children sent as a JSON array in child; null when child is null or empty.
     */
    public Group<Area> getChildList() {
        if (child == null || child.length() == 0) {
            return null;
        }
        try {
            // Re-parses on every call, returning a new Group each time; a child string "[]" passes
            // the check above and goes to the parser.
            return new GroupParser<Area>(new AreaParser()).parse(new JSONArray(child));
        } catch (JSONException e) {
            // Malformed JSON gives the same null as an absent child, so callers cannot tell the
            // two apart.
            return null;
        }
    }
}
