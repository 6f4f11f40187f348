/*
 * Read-only holder: no code here assigns the six fields, so each getter returns what
 * deserialization filled in, or null for a field the reply lacked.
 */
package com.dalvanix.beans;

/**
 * The company contacts returned by "site/aboutUs".
 */
public class AboutUs {
    private String mobile, email, desc, phone, website, fax;

    public String getDesc() {
        return desc;
    }

    public String getEmail() {
        return email;
    }

    public String getFax() {
        return fax;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }
}
