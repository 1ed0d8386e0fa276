package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.Orientation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads orgLng and orgLat with getLong, so a value such as 116.4 is stored as 116.
 */
public class OrientationParser extends AbstractParser<Orientation> {

    @Override
    public Orientation parse(JSONObject json) throws JSONException {
        Orientation orientation = new Orientation();
        if (json.has("orgLng")) {
            orientation.setOrgLng(json.getLong("orgLng"));
        }
        if (json.has("orgLat")) {
            orientation.setOrgLat(json.getLong("orgLat"));
        }
        return orientation;
    }

}
