/*
 * Copies the known keys of one area object into a new Area, calling a setter only when its key is
 * present.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.Area;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts an Area
 */
public class AreaParser extends AbstractParser<Area> {

    /** {@inheritDoc} */
    @Override
    public Area parse(JSONObject json) throws JSONException {
        Area area = new Area();
        // A present key whose value can't be read as a long makes getLong throw JSONException out
        // of parse.
        if (json.has("id")) {
            area.setId(json.getLong("id"));
        }
        if (json.has("name")) {
            area.setName(json.getString("name"));
        }
        if (json.has("trending")) {
            // The trending key is stored through setChild, not through a setter of its own name.
            area.setChild(json.getString("trending"));
        }
        if (json.has("code")) {
            area.setCode(json.getString("code"));
        }
        if (json.has("type")) {
            area.setType(json.getLong("type"));
        }
        if (json.has("orderNo")) {
            area.setOrderNo(json.getLong("orderNo"));
        }
        return area;
    }
}
