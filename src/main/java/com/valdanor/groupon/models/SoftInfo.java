/*
 * Holds one software record: id, softVersion, osVersion, downloadUrl and description, all but id
 * as Strings. Nothing here compares versions; as text, a plain string comparison puts "10" before
 * "9", so ordering them needs parsing. Fields are package-private; other packages use the
 * accessors.
 */
package com.valdanor.groupon.models;

import java.io.Serializable;

public class SoftInfo implements GrouponModel, Serializable {

    private static final long serialVersionUID = 1L;
    Long id;
    String softVersion;
    String osVersion;
    String downloadUrl;
    String description;
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getSoftVersion() {
        return softVersion;
    }
    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }
    public String getOsVersion() {
        return osVersion;
    }
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    public String getDownloadUrl() {
        return downloadUrl;
    }
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
}
