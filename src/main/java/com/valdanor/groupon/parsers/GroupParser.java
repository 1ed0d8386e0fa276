/*
 * Builds a Group from a JSON object whose non-type keys hold arrays, passing each array element to
 * a sub-parser given at construction. Both public parse methods create a group and share the
 * private loop, which adds one model per element. Nested arrays go to the sub-parser's array form,
 * so passing another GroupParser as sub-parser yields nested groups.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.Group;
import com.valdanor.groupon.models.GrouponModel;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupParser<T extends GrouponModel> extends AbstractParser<Group<T>> {

    private Parser<? extends GrouponModel> mSubParser;

    public GroupParser(Parser<? extends GrouponModel> subParser)
    {
        mSubParser = subParser;
    }

    /** {@inheritDoc} */
    @Override
    public Group<T> parse(JSONObject json) throws JSONException {
        Group<T> group = new Group<T>();
        // Keys are visited in whatever order json.keys() yields, and elements of every array key
        // land in the same group, so two array keys holding one and two objects give a group of
        // three models.
        Iterator<String> i = json.keys();
        while (i.hasNext())
        {
            String key = i.next();
            if (key.equals("type"))
            {
                group.setType(json.getString(key));
            }
            else // Parse response type content
            {
                // Any key other than type must map to an array; a nested object or scalar aborts
                // the whole parse with JSONException.
                Object value = json.get(key);
                if (value instanceof JSONArray)
                {
                    parse(group, (JSONArray)value);
                }
                else
                {
                    throw new JSONException("Could not parse data.");
                }
            }
        }
        return group;
    }

    /** {@inheritDoc} */
    @Override
    public Group parse(JSONArray jsonArray) throws JSONException {
        // Reached when a sub-parser is itself a GroupParser and meets a nested array; no type is
        // set on this group.
        Group<GrouponModel> group = new Group<GrouponModel>();
        parse(group, jsonArray);
        return group;
    }
    
    private void parse(Group group, JSONArray jsonArr) throws JSONException
    {
        int n = jsonArr.length();
        for (int i = 0; i < n; ++i)
        {
            // Determine whether it's a multi-level group
            Object obj = jsonArr.get(i);
            GrouponModel model;
            if (obj instanceof JSONArray)
            {
                model = mSubParser.parse((JSONArray)obj);
            }
            else
            {
                // Non-array elements are cast to JSONObject and converted by the sub-parser's
                // single-object parse.
                model = mSubParser.parse((JSONObject)obj);
            }
            group.add(model);
        }
    }
}
