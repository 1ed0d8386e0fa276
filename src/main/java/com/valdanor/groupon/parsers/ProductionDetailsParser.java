/*
 * Builds a ProductionDetails from one JSON object, reading the longer descriptive fields of a
 * product: detail text, highlights, prompt and sale window. Only id is numeric; the date keys are
 * copied as strings and never parsed.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.ProductionDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a ProductionDetails
 */
public class ProductionDetailsParser extends AbstractParser<ProductionDetails> {

    /** {@inheritDoc} */
    @Override
    public ProductionDetails parse(JSONObject json) throws JSONException {
        ProductionDetails productionDetails = new ProductionDetails();
        if (json.has("detail")) {
            productionDetails.setDetail(json.getString("detail"));
        }
        if (json.has("fullName")) {
            productionDetails.setFullName(json.getString("fullName"));
        }
        if (json.has("id")) {
            productionDetails.setId(json.getLong("id"));
        }
        if (json.has("saleBeginDate")) {
            // Date values stay as strings with no format check here, so a malformed date passes
            // through unchanged and any date arithmetic needs the caller to parse it.
            productionDetails.setSaleBeginDate(json.getString("saleBeginDate"));
        }
        if (json.has("saleEndDate")) {
            productionDetails.setSaleEndDate(json.getString("saleEndDate"));
        }
        if (json.has("brightSpot")) {
            productionDetails.setBrightSpot(json.getString("brightSpot"));
        }
        if (json.has("prompt")) {
            productionDetails.setPrompt(json.getString("prompt"));
        }
        if (json.has("serverDate")) {
            productionDetails.setServerDate(json.getString("serverDate"));
        }
        
        return productionDetails;
    }

}
