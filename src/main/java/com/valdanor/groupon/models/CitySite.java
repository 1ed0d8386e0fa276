/*
 * Holds one city site by id, name, pinyin and isHot. Every field is boxed, so isHot may be null,
 * and unboxing it in a boolean condition throws NullPointerException; package-private fields are
 * reached from other packages only through the accessors.
 */
package com.valdanor.groupon.models;

import java.io.Serializable;

public class CitySite implements GrouponModel, Serializable {

    private static final long serialVersionUID = 1L;
    Long id;
    String name;
    String pinyin;
    Boolean isHot;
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
    public String getPinyin() {
        return pinyin;
    }
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
    public Boolean getIsHot() {
        return isHot;
    }
    public void setIsHot(Boolean isHot) {
        this.isHot = isHot;
    }
}
