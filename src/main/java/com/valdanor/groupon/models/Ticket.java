/*
 * Holds one ticket: its id and numeric no, proName, proFullName, proUrl and smallImg, two state
 * strings, validateMode, three time strings, mobile and email. Fields are package-private and
 * boxed, so id and no may be null. It holds no reference to a Production or MyOrder, only its own
 * values.
 */
package com.valdanor.groupon.models;

import java.io.Serializable;

public class Ticket implements GrouponModel, Serializable {

    private static final long serialVersionUID = 1L;
    Long id;
    /**
     * no is a Long, while MyOrder and Order keep their no as String, so comparing across these
     * classes needs a conversion; unboxing a null no throws NullPointerException.
     */
    Long no;
    String proName;
    String proFullName;
    String proUrl;
    String smallImg;
    /**
     * state and ticketState are two separate strings with no check between them; this class does
     * not define their values.
     */
    String state;
    String ticketState;
    String validateMode;
    /**
     * beginTime, endTime and userTime stay as received text; any ordering check between them must
     * parse them first.
     */
    String beginTime;
    String endTime;
    String userTime;
    String mobile;
    String email;
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getNo() {
        return no;
    }
    public void setNo(Long no) {
        this.no = no;
    }
    public String getProName() {
        return proName;
    }
    public void setProName(String proName) {
        this.proName = proName;
    }
    public String getProFullName() {
        return proFullName;
    }
    public void setProFullName(String proFullName) {
        this.proFullName = proFullName;
    }
    public String getProUrl() {
        return proUrl;
    }
    public void setProUrl(String proUrl) {
        this.proUrl = proUrl;
    }
    public String getSmallImg() {
        return smallImg;
    }
    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }
    public String getState() {
        return state;
    }
    public void setState(String state) {
        this.state = state;
    }
    public String getTicketState() {
        return ticketState;
    }
    public void setTicketState(String ticketState) {
        this.ticketState = ticketState;
    }
    public String getValidateMode() {
        return validateMode;
    }
    public void setValidateMode(String validateMode) {
        this.validateMode = validateMode;
    }
    public String getBeginTime() {
        return beginTime;
    }
    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }
    public String getEndTime() {
        return endTime;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    public String getUserTime() {
        return userTime;
    }
    public void setUserTime(String userTime) {
        this.userTime = userTime;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
}
