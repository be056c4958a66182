/*
 * Holds a province name with its City list. The picker library calls getPickerViewText, so the
 * province name becomes the row label.
 */
package com.jalnelia.template.service.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * A province with its cities for the options picker, which shows getPickerViewText().
 */
public class Province implements IPickerViewData {
    private String key;
    private String order;
    private String province;
    /**
     * Null until setCities is called, so code reading getCities must allow for that.
     */
    private List<City> cities;

    public void setKey(String key) {
        this.key = key;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    @Override
    public String getPickerViewText() {
        return province;
    }
}
