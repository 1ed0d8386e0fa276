/*
 * Holds one order's id, no, amount, quantity, unitPrice, payType, state and userMobile, with the
 * money fields as Double and quantity as Long. Every field is boxed and may be null; fields are
 * package-private, so other packages use the accessors.
 */
package com.valdanor.groupon.models;

import java.io.Serializable;

public class Order implements GrouponModel, Serializable {

    private static final long serialVersionUID = 1L;
    Long id;
    String no;
    /**
     * Nothing here ties amount to quantity times unitPrice; each is stored as set. Being doubles,
     * sums like 0.1 + 0.2 are not exact decimals.
     */
    Double amount;
    Long quantity;
    Double unitPrice;
    String payType;
    String state;
    String userMobile;
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getNo() {
        return no;
    }
    public void setNo(String no) {
        this.no = no;
    }
    public Double getAmount() {
        return amount;
    }
    public void setAmount(Double amount) {
        this.amount = amount;
    }
    public Long getQuantity() {
        return quantity;
    }
    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }
    public Double getUnitPrice() {
        return unitPrice;
    }
    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }
    public String getPayType() {
        return payType;
    }
    public void setPayType(String payType) {
        this.payType = payType;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public String getUserMobile() {
        return userMobile;
    }
    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }
}
