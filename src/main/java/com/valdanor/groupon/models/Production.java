/*
 * Holds one production's data: names, prices, purchase limits, quantities, sale dates, text
 * sections, images and location fields. Every field is a boxed type or String, so any may be null,
 * and unboxing a null Long or Double throws NullPointerException. Fields are package-private, so
 * code outside com.valdanor.groupon.models reaches them only through the accessors. orientation
 * holds raw JSON text that getOrientationList parses on each call rather than caching. The fixed
 * serialVersionUID lets a stored instance keep loading as long as field types stay the same.
 */
package com.valdanor.groupon.models;

import com.valdanor.groupon.parsers.GroupParser;
import com.valdanor.groupon.parsers.OrientationParser;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class Production implements GrouponModel, Serializable {

    private static final long serialVersionUID = 1L;
    Long id;
    String name;
    String fullName;
    String type;
    String discount;
    /**
     * No setter derives one price from another. currentPrice, originalPrice, save and discount are
     * each stored as given, so they agree only if the source sent consistent values.
     */
    Double currentPrice;
    Double originalPrice;
    Double save;
    /**
     * The three limits and the two quantities are stored without checks; nothing here keeps
     * userMinLimit at or below userMaxLimit or saleQuantity within quantity.
     */
    Long userMinLimit;
    Long userMaxLimit;
    Long portionLimit;
    Long quantity;
    Long saleQuantity;
    /**
     * Dates stay as the strings received; comparing or formatting them requires parsing by the
     * caller, and this class fixes no format.
     */
    String saleBeginDate;
    String saleEndDate;
    String serverDate;
    String detail;
    String middleImg;
    String smallImg;
    String brightSpot;
    String prompt;
    Long assort;
    Long areaId;
    Long county;
    String tradingArea;
    /**
     * Raw JSON array text, read only by getOrientationList; setting it changes what the next call
     * returns.
     */
    String orientation;
    Integer position;
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getFullName() {
        return fullName;
    }
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getDiscount() {
        return discount;
    }
    public void setDiscount(String discount) {
        this.discount = discount;
    }
    public Double getCurrentPrice() {
        return currentPrice;
    }
    public void setCurrentPrice(Double currentPrice) {
        this.currentPrice = currentPrice;
    }
    public Double getOriginalPrice() {
        return originalPrice;
    }
    public void setOriginalPrice(Double originalPrice) {
        this.originalPrice = originalPrice;
    }
    public Double getSave() {
        return save;
    }
    public void setSave(Double save) {
        this.save = save;
    }
    public Long getUserMinLimit() {
        return userMinLimit;
    }
    public void setUserMinLimit(Long userMinLimit) {
        this.userMinLimit = userMinLimit;
    }
    public Long getUserMaxLimit() {
        return userMaxLimit;
    }
    public void setUserMaxLimit(Long userMaxLimit) {
        this.userMaxLimit = userMaxLimit;
    }
    public Long getPortionLimit() {
        return portionLimit;
    }
    public void setPortionLimit(Long portionLimit) {
        this.portionLimit = portionLimit;
    }
    public Long getQuantity() {
        return quantity;
    }
    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }
    public Long getSaleQuantity() {
        return saleQuantity;
    }
    public void setSaleQuantity(Long saleQuantity) {
        this.saleQuantity = saleQuantity;
    }
    public String getSaleBeginDate() {
        return saleBeginDate;
    }
    public void setSaleBeginDate(String saleBeginDate) {
        this.saleBeginDate = saleBeginDate;
    }
    public String getSaleEndDate() {
        return saleEndDate;
    }
    public void setSaleEndDate(String saleEndDate) {
        this.saleEndDate = saleEndDate;
    }
    public String getServerDate() {
        return serverDate;
    }
    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }
    public String getDetail() {
        return detail;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }
    public String getMiddleImg() {
        return middleImg;
    }
    public void setMiddleImg(String middleImg) {
        this.middleImg = middleImg;
    }
    public String getSmallImg() {
        return smallImg;
    }
    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }
    public String getBrightSpot() {
        return brightSpot;
    }
    public void setBrightSpot(String brightSpot) {
        this.brightSpot = brightSpot;
    }
    public String getPrompt() {
        return prompt;
    }
    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
    public Long getAssort() {
        return assort;
    }
    public void setAssort(Long assort) {
        this.assort = assort;
    }
    public Long getAreaId() {
        return areaId;
    }
    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }
    public Long getCounty() {
        return county;
    }
    public void setCounty(Long county) {
        this.county = county;
    }
    public String getTradingArea() {
        return tradingArea;
    }
    public void setTradingArea(String tradingArea) {
        this.tradingArea = tradingArea;
    }
    public String getOrientation() {
        return orientation;
    }
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
    public Integer getPosition() {
        return position;
    }
    public void setPosition(Integer position) {
        this.position = position;
    }
    /**
     * The coordinates sent as a JSON array in orientation; null when orientation is null or empty.
     */
    public Group getOrientationList() {
        // An empty string returns null here directly; new JSONArray("") would throw and be caught
        // to the same null, while "[]" passes on to the parser.
        if (orientation == null || orientation.length() == 0) {
            return null;
        }
        try {
            // Each call builds a new Group from a fresh parse, so callers get independent lists.
            // The return is the raw Group type, so elements need a cast to Orientation.
            return new GroupParser<Orientation>(new OrientationParser()).parse(new JSONArray(orientation));
        } catch (JSONException e) {
            // Malformed JSON also yields null, so callers cannot tell bad data from an absent
            // value.
            return null;
        }
    }
}
