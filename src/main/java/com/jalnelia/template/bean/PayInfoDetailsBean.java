package com.jalnelia.template.bean;

import java.util.List;

/**
 * Reply of user/newcardetail, filled by Gson; field names are the JSON keys. supplyprice is a
 * numeric string.
 */
public class PayInfoDetailsBean {
    private String shopname;
    private String deadline;
    private String supplyprice;
    private String carname;
    private String carsource;
    private List<String> fid;

    public String getShopname() {
        return shopname;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getSupplyprice() {
        return supplyprice;
    }

    public String getCarname() {
        return carname;
    }

    public String getCarsource() {
        return carsource;
    }

    public List<String> getFid() {
        return fid;
    }
}
