/*
 * Builds a User from one account JSON object, calling each setter only when its key is present.
 * id, loginId and sex are read as longs, the balance fields as doubles, and the rest as strings.
 */
package com.valdanor.groupon.parsers;

import com.valdanor.groupon.models.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a User
 */
public class UserParser extends AbstractParser<User> {

    /** {@inheritDoc} */
    @Override
    public User parse(JSONObject json) throws JSONException {
        User user = new User();
        if (json.has("id")) {
            user.setId(json.getLong("id"));
        }
        if (json.has("email")) {
            user.setEmail(json.getString("email"));
        }
        if (json.has("frozenFunds")) {
            // frozenFunds, fundAccount, totalAccount, validAccount, voucherAccount and saveAmount
            // are each read independently; totalAccount is not recomputed from the others.
            user.setFrozenFunds(json.getDouble("frozenFunds"));
        }
        if (json.has("fundAccount")) {
            user.setFundAccount(json.getDouble("fundAccount"));
        }
        if (json.has("loginId")) {
            user.setLoginId(json.getLong("loginId"));
        }
        if (json.has("loginName")) {
            user.setLoginName(json.getString("loginName"));
        }
        if (json.has("mobile")) {
            user.setMobile(json.getString("mobile"));
        }
        if (json.has("nickName")) {
            user.setNickName(json.getString("nickName"));
        }
        if (json.has("password")) {
            // password is copied into the model as received, like the other string fields.
            user.setPassword(json.getString("password"));
        }
        if (json.has("sex")) {
            // sex is numeric; getLong drops any fraction, so 1.0 reads as 1.
            user.setSex(json.getLong("sex"));
        }
        if (json.has("totalAccount")) {
            user.setTotalAccount(json.getDouble("totalAccount"));
        }
        if (json.has("validAccount")) {
            user.setValidAccount(json.getDouble("validAccount"));
        }
        if (json.has("voucherAccount")) {
            user.setVoucherAccount(json.getDouble("voucherAccount"));
        }
        if (json.has("saveAmount")) {
            user.setSaveAmount(json.getDouble("saveAmount"));
        }
        if (json.has("cityName")) {
            user.setCityName(json.getString("cityName"));
        }
        return user;
    }

}
