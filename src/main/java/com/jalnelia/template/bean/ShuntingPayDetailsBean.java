package com.jalnelia.template.bean;

/**
 * Reply of user/bookorderread, filled by Gson; field names are the JSON keys. The account the
 * booking is paid to.
 */
public class ShuntingPayDetailsBean {
    private String bank;
    private String cardid;
    private String earnest;
    private String name;

    public String getBank() {
        return bank;
    }

    public String getCardid() {
        return cardid;
    }

    public String getEarnest() {
        return earnest;
    }

    public String getName() {
        return name;
    }
}
