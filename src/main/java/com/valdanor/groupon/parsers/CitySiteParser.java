/*
 * Builds a CitySite from one JSON object; absent keys leave their setters uncalled and the new
 * object as constructed.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.CitySite;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a CitySite
 */
public class CitySiteParser extends AbstractParser<CitySite> {

    /** {@inheritDoc} */
    @Override
    public CitySite parse(JSONObject json) throws JSONException {
        CitySite citySite = new CitySite();
        if (json.has("id")) {
            citySite.setId(json.getLong("id"));
        }
        if (json.has("name")) {
            citySite.setName(json.getString("name"));
        }
        if (json.has("pinyin")) {
            citySite.setPinyin(json.getString("pinyin"));
        }
        if (json.has("isHot")) {
            // isHot must be a value getBoolean accepts, otherwise parsing of the whole city fails
            // with JSONException.
            citySite.setIsHot(json.getBoolean("isHot"));
        }
        return citySite;
    }
}
