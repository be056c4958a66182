package com.jalnelia.template.index.bean;

/**
 * Top header of the city list, showing one line of text.
 */
public class CityTopHeaderBean {
    private String txt;

    public CityTopHeaderBean(String txt) {
        this.txt = txt;
    }

    public String getTxt() {
        return txt;
    }
}
