/*
 * Carries a picked address through EventBus as a plain bean: the poster fills province, city and
 * position through setters, and any field it leaves unset reads back as null.
 */
package com.jalnelia.template.event;

import com.baidu.mapapi.model.LatLng;

/**
 * Posted by MapSelectAddressActivity with the picked province, city and position.
 */
public class SelectAddressEvent extends BaseEvent {
    private String pro;
    private String city;
    private LatLng latLng;

    public String getPro() {
        return pro;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
