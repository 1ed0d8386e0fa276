/*
 * Reads the code and message of a response status object into a new Response.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a Response
 */
public class ResponseParser extends AbstractParser<Response> {

    /** {@inheritDoc} */
    @Override
    public Response parse(JSONObject json) throws JSONException {
    	Response res = new Response();
        if (json.has("code")) {
        	// code is read with getInt; message stays unset when its key is absent.
        	res.setCode(json.getInt("code"));
        }
        if (json.has("message")) {
        	res.setMessage(json.getString("message"));
        }
        return res;
    }

}
