package com.valdanor.groupon.models;

import java.io.Serializable;

/**
 * Coordinates are whole-number Long values; either stays null when the parser finds no key.
 */
public class Orientation implements GrouponModel, Serializable{

    /**
     * Changing this makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    Long orgLng;
    Long orgLat;
    public Long getOrgLng() {
        return orgLng;
    }
    public void setOrgLng(Long orgLng) {
        this.orgLng = orgLng;
    }
    public Long getOrgLat() {
        return orgLat;
    }
    public void setOrgLat(Long orgLat) {
        this.orgLat = orgLat;
    }
    
    
}
