/*
 * Plain holder of six string fields for one company entry. id and company have setters only, so
 * nothing in this class reads them back; city, logo, phone and scope have both a getter and a
 * setter.
 */
package com.jalnelia.template.index.bean;

/**
 * A storage company of the i331 list, filled by hand; logo is the full image URL.
 */
public class Company {
    private String id;
    private String company;
    private String city;
    private String logo;
    /**
     * Kept as text, so formatting and leading zeros survive exactly as set.
     */
    private String phone;
    private String scope;

    public void setId(String id) {
        this.id = id;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
