/*
 * Fills a new Organization from a single JSON object, copying identity, contact, hours, route and
 * coordinate keys only when present.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.Organization;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts an Organization
 */
public class OrganizationParser extends AbstractParser<Organization> {

    /** {@inheritDoc} */
    @Override
    public Organization parse(JSONObject json) throws JSONException {
    	// Coordinates are read as doubles, as OrientationParser reads the same keys.
    	Organization organization = new Organization();
        if (json.has("id")) {
        	// The id must be convertible to a long, otherwise the whole organization fails with
        	// JSONException.
        	organization.setId(json.getLong("id"));
        }
        if (json.has("address")) {
        	organization.setAddress(json.getString("address"));
        }
        if (json.has("businessTime")) {
        	organization.setBusinessTime(json.getString("businessTime"));
        }
        if (json.has("name")) {
        	organization.setName(json.getString("name"));
        }
        if (json.has("phone")) {
        	organization.setPhone(json.getString("phone"));
        }
        if (json.has("route")) {
        	// route, like address and businessTime, is stored as free text with no further
        	// parsing.
        	organization.setRoute(json.getString("route"));
        }
        if (json.has("orgLng")) {
        	// orgLng and orgLat are independent: an object with only one of them sets just that
        	// coordinate.
        	organization.setOrgLng(json.getDouble("orgLng"));
        }
        if (json.has("orgLat")) {
        	organization.setOrgLat(json.getDouble("orgLat"));
        }
        return organization;
    }

}
