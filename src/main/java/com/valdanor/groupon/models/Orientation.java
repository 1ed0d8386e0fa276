package com.valdanor.groupon.models;

import java.io.Serializable;

/**
 * Coordinates are decimal degrees; either stays null when the parser finds no key.
 */
public class Orientation implements GrouponModel, Serializable{

    /**
     * Changing this makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    Double orgLng;
    Double orgLat;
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
