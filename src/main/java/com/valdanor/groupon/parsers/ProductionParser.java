/*
 * Maps one product JSON object onto a new Production, covering prices, stock and purchase limits,
 * sale window, images, location and category keys. Each setter runs only when its key is present,
 * so objects carrying only a subset of these keys still parse. Numeric getters throw JSONException
 * on values they can't convert, which aborts the whole product.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.Production;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a Production
 */
public class ProductionParser extends AbstractParser<Production> {

    /** {@inheritDoc} */
    @Override
    public Production parse(JSONObject json) throws JSONException {
        Production production = new Production();
        if (json.has("currentPrice")) {
            // Prices and savings (currentPrice, originalPrice, save) are doubles; save is read as
            // given, not derived from the two prices.
            production.setCurrentPrice(json.getDouble("currentPrice"));
        }
        if (json.has("detail")) {
            production.setDetail(json.getString("detail"));
        }
        if (json.has("saleQuantity")) {
            // Counts and limits use getLong, which drops any fraction, so 3.7 becomes 3.
            production.setSaleQuantity(json.getLong("saleQuantity"));
        }
        if (json.has("fullName")) {
            production.setFullName(json.getString("fullName"));
        }
        if (json.has("id")) {
            production.setId(json.getLong("id"));
        }
        if (json.has("name")) {
            production.setName(json.getString("name"));
        }
        if (json.has("originalPrice")) {
            production.setOriginalPrice(json.getDouble("originalPrice"));
        }
        if (json.has("portionLimit")) {
            production.setPortionLimit(json.getLong("portionLimit"));
        }
        if (json.has("quantity")) {
            production.setQuantity(json.getLong("quantity"));
        }
        if (json.has("saleBeginDate")) {
            production.setSaleBeginDate(json.getString("saleBeginDate"));
        }
        if (json.has("saleEndDate")) {
            production.setSaleEndDate(json.getString("saleEndDate"));
        }
        if (json.has("type")) {
            production.setType(json.getString("type"));
        }
        if (json.has("userMaxLimit")) {
            production.setUserMaxLimit(json.getLong("userMaxLimit"));
        }
        if (json.has("userMinLimit")) {
            production.setUserMinLimit(json.getLong("userMinLimit"));
        }
        if (json.has("discount")) {
            // discount is read as a string, unlike the numeric price fields.
            production.setDiscount(json.getString("discount"));
        }
        if (json.has("middleImg")) {
            production.setMiddleImg(json.getString("middleImg"));
        }
        if (json.has("smallImg")) {
            production.setSmallImg(json.getString("smallImg"));
        }
        if (json.has("brightSpot")) {
            production.setBrightSpot(json.getString("brightSpot"));
        }
        if (json.has("prompt")) {
            production.setPrompt(json.getString("prompt"));
        }
        if (json.has("save")) {
            production.setSave(json.getDouble("save"));
        }
        if (json.has("serverDate")) {
            production.setServerDate(json.getString("serverDate"));
        }
        if (json.has("assort")) {
            production.setAssort(json.getLong("assort"));
        }
        if (json.has("tradingArea")) {
            production.setTradingArea(json.getString("tradingArea"));
        }
        if(json.has("orientation")) {
        	// orientation is stored as raw text; OrientationParser is not applied to it here.
        	production.setOrientation(json.getString("orientation"));
        }
        if(json.has("areaId")) {
            production.setAreaId(json.getLong("areaId"));
        }
        if(json.has("county")) {
            // areaId and county are read as long identifiers, not as names.
            production.setCounty(json.getLong("county"));
        }
        if(json.has("position")) {
            // position is the only field here read with getInt rather than getLong.
            production.setPosition(json.getInt("position"));
        }
        return production;
    }

}
