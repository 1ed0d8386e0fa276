/*
 * Holds one user's identity fields, contact data, sex, cityName and six money figures. Every field
 * is boxed or a String, so any may be null; fields are package-private, so other packages use the
 * accessors. The fixed serialVersionUID keeps stored instances loadable while field types stay the
 * same.
 */
package com.valdanor.groupon.models;

import java.io.Serializable;

public class User implements GrouponModel, Serializable {

    private static final long serialVersionUID = 1L;
    Long id;
    /**
     * id and loginId are separate Long values; nothing here keeps them equal or in step.
     */
    Long loginId;
    String loginName;
    String nickName;
    String password;
    String email;
    String mobile;
    /**
     * sex is a Long with no range check, and this class defines no meaning for its values.
     */
    Long sex;
    /**
     * cityName is free text, not an id; nothing here ties it to a CitySite.
     */
    String cityName;
    /**
     * The six money fields are independent Doubles. Nothing derives totalAccount from
     * validAccount, frozenFunds or the others, so they agree only if the setter calls make them
     * agree.
     */
    Double totalAccount;
    Double validAccount;
    Double frozenFunds;
    Double fundAccount;
    Double voucherAccount;
    Double saveAmount;
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getLoginId() {
        return loginId;
    }
    public void setLoginId(Long loginId) {
        this.loginId = loginId;
    }
    public String getLoginName() {
        return loginName;
    }
    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
    public String getNickName() {
        return nickName;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public Long getSex() {
        return sex;
    }
    public void setSex(Long sex) {
        this.sex = sex;
    }
    public String getCityName() {
        return cityName;
    }
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    public Double getTotalAccount() {
        return totalAccount;
    }
    public void setTotalAccount(Double totalAccount) {
        this.totalAccount = totalAccount;
    }
    public Double getValidAccount() {
        return validAccount;
    }
    public void setValidAccount(Double validAccount) {
        this.validAccount = validAccount;
    }
    public Double getFrozenFunds() {
        return frozenFunds;
    }
    public void setFrozenFunds(Double frozenFunds) {
        this.frozenFunds = frozenFunds;
    }
    public Double getFundAccount() {
        return fundAccount;
    }
    public void setFundAccount(Double fundAccount) {
        this.fundAccount = fundAccount;
    }
    public Double getVoucherAccount() {
        return voucherAccount;
    }
    public void setVoucherAccount(Double voucherAccount) {
        this.voucherAccount = voucherAccount;
    }
    public Double getSaveAmount() {
        return saveAmount;
    }
    public void setSaveAmount(Double saveAmount) {
        this.saveAmount = saveAmount;
    }
}
