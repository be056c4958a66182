package com.jalnelia.template.index.bean;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

/**
 * A city row of the indexed city list; its index letter comes from the pinyin of the city name.
 */
public class CityBean extends BaseIndexPinyinBean {
    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String getTarget() {
        return city;
    }
}
