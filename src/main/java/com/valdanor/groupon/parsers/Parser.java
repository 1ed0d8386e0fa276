package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.GrouponModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses JSON data into {@link GrouponModel} objects.
 */
public interface Parser<T extends GrouponModel> {

    /**
     * Get a new single model object from JSON data.
     */
    T parse(JSONObject json) throws JSONException;
    
    /**
     * Get a new group of model objects from JSON data.
     */
    Group parse(JSONArray jsonArray) throws JSONException;
}
