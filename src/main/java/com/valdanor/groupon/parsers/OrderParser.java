/*
 * Fills a new Order from one JSON object, reading amount and unitPrice as doubles and quantity as
 * a long; absent keys are skipped.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.Order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts an Order
 */
public class OrderParser extends AbstractParser<Order> {

    /** {@inheritDoc} */
    @Override
    public Order parse(JSONObject json) throws JSONException {
        Order order = new Order();
        if (json.has("amount")) {
            order.setAmount(json.getDouble("amount"));
        }
        if (json.has("id")) {
            order.setId(json.getLong("id"));
        }
        if (json.has("no")) {
            // The order number is kept as text, while id is numeric.
            order.setNo(json.getString("no"));
        }
        if (json.has("payType")) {
            order.setPayType(json.getString("payType"));
        }
        if (json.has("quantity")) {
            // A fractional quantity goes through getLong, which drops the fraction: 2.5 yields 2.
            order.setQuantity(json.getLong("quantity"));
        }
        if (json.has("state")) {
            order.setState(json.getString("state"));
        }
        if (json.has("unitPrice")) {
            order.setUnitPrice(json.getDouble("unitPrice"));
        }
        if (json.has("userMobile")) {
            order.setUserMobile(json.getString("userMobile"));
        }
        return order;
    }

}
