/*
 * Same fields as Province, but the cities are plain name strings and the class is not a picker
 * item.
 */
package com.jalnelia.template.service.bean;

import java.util.List;

/**
 * A province with its city names, grouped under an index letter (key).
 */
public class ProvinceCity {
    /**
     * The index letter this province is grouped under.
     */
    private String key;
    private String order;
    private String province;
    /**
     * Null until setCities is called.
     */
    private List<String> cities;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<String> getCities() {
        return cities;
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }
}
