package com.jalnelia.template.service.bean;

/**
 * A city of a Province in the options picker.
 */
public class City {
    private String cityName;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
