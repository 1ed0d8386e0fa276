/*
 * Builds a MyOrder from one JSON object, calling each setter only when its key exists. Unlike
 * OrderParser, amount, quantity, unitPrice and proId are read with getString rather than as
 * numbers.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.MyOrder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a MyOrder
 */
public class MyOrderParser extends AbstractParser<MyOrder> {

    /** {@inheritDoc} */
    @Override
    public MyOrder parse(JSONObject json) throws JSONException {
        MyOrder order = new MyOrder();
        // has only checks that the key is present, so the getter alone decides whether the value's
        // type is accepted.
        if (json.has("amount")) {
            order.setAmount(json.getString("amount"));
        }
        if (json.has("createTime")) {
            order.setCreateTime(json.getString("createTime"));
        }
        if (json.has("smallImg")) {
            order.setSmallImg(json.getString("smallImg"));
        }
        if (json.has("id")) {
            // id is the one field here read as a long; a non-numeric value throws JSONException
            // and loses the whole order.
            order.setId(json.getLong("id"));
        }
        if (json.has("mobile")) {
            order.setMobile(json.getString("mobile"));
        }
        if (json.has("no")) {
            order.setNo(json.getString("no"));
        }
        if (json.has("state")) {
            order.setState(json.getString("state"));
        }
        if (json.has("proName")) {
            order.setProName(json.getString("proName"));
        }
        if (json.has("quantity")) {
            order.setQuantity(json.getString("quantity"));
        }
        if (json.has("unitPrice")) {
            order.setUnitPrice(json.getString("unitPrice"));
        }
        if (json.has("proId")) {
            order.setProId(json.getString("proId"));
        }
        return order;
    }

}
