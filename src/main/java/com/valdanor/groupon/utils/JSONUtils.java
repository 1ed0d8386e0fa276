/*
 * Unwraps JSON responses whose payload sits under a top-level key, using the first key the
 * iterator yields. An "error" key becomes a GrouponException carrying its text. An array value
 * goes to the parser's array overload, and anything else to its object overload. The string
 * overload instead extracts a top-level "msg" text and returns null otherwise.
 */
package com.valdanor.groupon.utils;

import com.valdanor.groupon.exception.GrouponCredentialsException;
import com.valdanor.groupon.exception.GrouponException;
import com.valdanor.groupon.exception.GrouponParseException;
import com.valdanor.groupon.models.GrouponModel;
import com.valdanor.groupon.parsers.Parser;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple JSON utility.
 */
public class JSONUtils {

    private static final boolean DEBUG = false;

    public static GrouponModel consume(final Parser<? extends GrouponModel> parser,
            final String text) throws GrouponCredentialsException, GrouponParseException,
            GrouponException, IOException {

        try {
            final JSONObject obj = new JSONObject(text);
            Iterator<String> keys = obj.keys();

            // Only the first key is examined and any others are ignored; which key comes first
            // depends on the JSONObject's iteration order.
            if (keys.hasNext()) {
                String key = keys.next();
                if (key.equals("error")) {
                    throw new GrouponException(obj.getString(key));
                }
                final Object value = obj.get(key);
                if (value instanceof JSONArray) {
                    return parser.parse((JSONArray) value);
                } else {
                    return parser.parse(obj.getJSONObject(key));
                }
            } else {
                throw new GrouponException(
                        "Error parsing JSON response, object had no single child key.");
            }
        } catch (JSONException e) {
            // Malformed text, missing values and a plain value where an object is wanted all
            // surface as GrouponException with the JSON parser's message.
            throw new GrouponException("Error parsing JSON response: " + e.getMessage());
        }
    }

    /**
     * Returns the "msg" value only when "msg" is the first key. For example, {"msg":"ok"} gives
     * ok, while null comes back whenever another key comes first, the object is empty, or the text
     * is malformed.
     */
    public static String consume(String text) {
        try {
            final JSONObject obj = new JSONObject(text);
            Iterator<String> keys = obj.keys();
            if (keys.hasNext()) {
                String key = keys.next();
                if ("msg".equals(key)) {
                    return obj.getString(key);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }
}
