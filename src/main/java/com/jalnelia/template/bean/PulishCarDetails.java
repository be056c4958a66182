/*
 * Carries one car source record as fifteen values, all Strings except fid, a list of Strings. The
 * class has only getters, with no setters, constructor or checks, so each value is whatever the
 * parser put there and stays null for a key the reply leaves out.
 */
package com.jalnelia.template.bean;

import java.util.List;

/**
 * Reply of user/newcardetail, filled by Gson; field names are the JSON keys. as read back for
 * editing a car source.
 */
public class PulishCarDetails {
    private String carsource;
    private String light;
    private String color;
    /**
     * price and supplyprice are both kept as text, so a caller that needs a number must parse it
     * and handle a blank or malformed value itself.
     */
    private String price;
    private String supplyprice;
    private String sourceplace;
    private String procedure;
    private String comment;
    private String carbrand;
    private String carconfig;
    private String cartype;
    private String freeze;
    private String sourceinfo;
    private String deadline;
    /**
     * The getter returns this list object itself, so a caller that changes it changes the bean's
     * list as well.
     */
    private List<String> fid;

    public String getCarsource() {
        return carsource;
    }

    public String getLight() {
        return light;
    }

    public String getColor() {
        return color;
    }

    public String getPrice() {
        return price;
    }

    public String getSupplyprice() {
        return supplyprice;
    }

    public String getSourceplace() {
        return sourceplace;
    }

    public String getProcedure() {
        return procedure;
    }

    public String getComment() {
        return comment;
    }

    public String getCarbrand() {
        return carbrand;
    }

    public String getCarconfig() {
        return carconfig;
    }

    public String getCartype() {
        return cartype;
    }

    public String getFreeze() {
        return freeze;
    }

    public String getSourceinfo() {
        return sourceinfo;
    }

    public String getDeadline() {
        return deadline;
    }

    public List<String> getFid() {
        return fid;
    }
}
