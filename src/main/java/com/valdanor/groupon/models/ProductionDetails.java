/*
 * Holds the longer text of one production: id, fullName, detail, brightSpot, prompt and the sale
 * and server dates as strings. It repeats those fields of Production with the same names and
 * types, but as a separate class nothing is shared between the two. Fields are package-private and
 * may be null.
 */
package com.valdanor.groupon.models;

import java.io.Serializable;

public class ProductionDetails implements GrouponModel, Serializable {

    private static final long serialVersionUID = 1L;
    Long id;
    String fullName;
    String detail;
    /**
     * The dates are kept as the strings received, with no format fixed here, so comparing them
     * needs parsing by the caller.
     */
    String saleBeginDate;
    String saleEndDate;
    String serverDate;
    String brightSpot;
    String prompt;
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getFullName() {
        return fullName;
    }
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
    public String getDetail() {
        return detail;
    }
    public void setDetail(String detail) {
        this.detail = detail;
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
}
