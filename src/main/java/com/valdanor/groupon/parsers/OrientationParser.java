/*
 * Extracts the orgLng and orgLat pair of one JSON object into a new Orientation.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.Orientation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads orgLng and orgLat as decimal degrees, keeping their fractions.
 */
public class OrientationParser extends AbstractParser<Orientation> {

    /**
     * Other keys such as id or name are ignored, and a value getDouble can't convert makes it
     * throw JSONException.
     */
    @Override
    public Orientation parse(JSONObject json) throws JSONException {
        Orientation orientation = new Orientation();
        if (json.has("orgLng")) {
            orientation.setOrgLng(json.getDouble("orgLng"));
        }
        if (json.has("orgLat")) {
            orientation.setOrgLat(json.getDouble("orgLat"));
        }
        return orientation;
    }

}
