/*
 * Converts one JSON object describing a software release into a new SoftInfo, setting only the
 * keys that exist.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.SoftInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a SoftInfo
 */
public class SoftInfoParser extends AbstractParser<SoftInfo> {

    /** {@inheritDoc} */
    @Override
    public SoftInfo parse(JSONObject json) throws JSONException {
    	SoftInfo si = new SoftInfo();
        if (json.has("id")) {
        	si.setId(json.getLong("id"));
        }
        if (json.has("softVersion")) {
        	// softVersion and osVersion are kept as strings and are never compared or parsed here.
        	si.setSoftVersion(json.getString("softVersion"));
        }
        if (json.has("osVersion")) {
        	si.setOsVersion(json.getString("osVersion"));
        }
        if (json.has("downloadUrl")) {
        	// downloadUrl is copied as text without validation.
        	si.setDownloadUrl(json.getString("downloadUrl"));
        }
        if (json.has("description")) {
        	si.setDescription(json.getString("description"));
        }
        return si;
    }

}
