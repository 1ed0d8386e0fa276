/*
 * Base for the single-object parsers: subclasses supply only the JSONObject conversion, and the
 * array form fails by default.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.GrouponModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractParser<T extends GrouponModel>
    implements Parser<T>
{

    /** {@inheritDoc} */
    @Override
    public abstract T parse(JSONObject json) throws JSONException;

    /** {@inheritDoc} */
    @Override
    public Group parse(JSONArray jsonArray) throws JSONException {
        // Parsers that map one object reject arrays; GroupParser overrides this method to build
        // groups.
        throw new JSONException("Unexpected JSONArray parse type encountered.");
    }

}
