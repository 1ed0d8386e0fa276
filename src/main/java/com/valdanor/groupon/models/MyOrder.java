/*
 * Holds one order record: its id and no, proId, proName and smallImg, the amount, quantity and
 * unitPrice fields, mobile, state and createTime. All fields but id are Strings and are stored
 * exactly as set, with no parsing or checking. Fields are package-private, so code outside the
 * models package uses the accessors.
 */
package com.valdanor.groupon.models;

import java.io.Serializable;

public class MyOrder implements GrouponModel, Serializable {

    private static final long serialVersionUID = 1L;
    Long id;
    String no;
    String proId;
    String proName;
    String smallImg;
    /**
     * amount, quantity and unitPrice are text here, unlike the Double and Long fields of Order.
     * Sums or comparisons therefore need parsing, and a null or non-numeric value fails there, not
     * here.
     */
    String amount;
    String quantity;
    String unitPrice;
    String mobile;
    String state;
    /**
     * Kept as received; no date format is fixed by this class.
     */
    String createTime;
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
    public String getProId() {
        return proId;
    }
    public void setProId(String proId) {
        this.proId = proId;
    }
    public String getProName() {
        return proName;
    }
    public void setProName(String proName) {
        this.proName = proName;
    }
    public String getSmallImg() {
        return smallImg;
    }
    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }
    public String getAmount() {
        return amount;
    }
    public void setAmount(String amount) {
        this.amount = amount;
    }
    public String getQuantity() {
        return quantity;
    }
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
    public String getUnitPrice() {
        return unitPrice;
    }
    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public String getCreateTime() {
        return createTime;
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
