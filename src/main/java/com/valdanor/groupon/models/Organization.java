/*
 * Holds one organization's id, name, address, businessTime, phone, route and a position as orgLng
 * and orgLat. Fields are package-private and boxed, so either coordinate may be null and must be
 * checked before unboxing.
 */
package com.valdanor.groupon.models;

import java.io.Serializable;

public class Organization implements GrouponModel, Serializable {

    private static final long serialVersionUID = 1L;
    Long id;
    String name;
    String address;
    String businessTime;
    String phone;
    String route;
    /**
     * orgLng and orgLat are set separately with no pairing check, so one can be non-null while the
     * other stays null.
     */
    Double orgLng;
    Double orgLat;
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
    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public String getBusinessTime() {
        return businessTime;
    }
    public void setBusinessTime(String businessTime) {
        this.businessTime = businessTime;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getRoute() {
        return route;
    }
    public void setRoute(String route) {
        this.route = route;
    }
    public Double getOrgLng() {
        return orgLng;
    }
    public void setOrgLng(Double orgLng) {
        this.orgLng = orgLng;
    }
    public Double getOrgLat() {
        return orgLat;
    }
    public void setOrgLat(Double orgLat) {
        this.orgLat = orgLat;
    }
}
