/*
 * Builds a Category from one JSON object, copying "id", "name" and "child" only when each key is
 * present. An absent key leaves that field as a new Category has it, and a value of the wrong type
 * throws JSONException.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.Category;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a Category
 */
public class CategoryParser extends AbstractParser<Category> {

    /** {@inheritDoc} */
    @Override
    public Category parse(JSONObject json) throws JSONException {
        Category category = new Category();
        if (json.has("id")) {
            category.setId(json.getLong("id"));
        }
        if (json.has("name")) {
            category.setName(json.getString("name"));
        }
        if (json.has("child")) {
            category.setChild(json.getString("child"));
        }
        return category;
    }
}
