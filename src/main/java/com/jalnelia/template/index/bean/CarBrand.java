/*
 * Plain holder of five string fields with a getter and a setter each. It does no checks, so any
 * field that was never set reads as null.
 */
package com.jalnelia.template.index.bean;

/**
 * One car of a loan or insurance request: brand, type, config, number and price.
 */
public class CarBrand {
    private String carbrand;
    private String cartype;
    private String carconfig;
    /**
     * Kept as text, so whatever form it is set in comes back unchanged.
     */
    private String carnumber;
    /**
     * Price is text, not a number; a caller that sums or compares prices must parse it first.
     */
    private String price;

    public String getCarbrand() {
        return carbrand;
    }

    public void setCarbrand(String carbrand) {
        this.carbrand = carbrand;
    }

    public String getCartype() {
        return cartype;
    }

    public void setCartype(String cartype) {
        this.cartype = cartype;
    }

    public String getCarconfig() {
        return carconfig;
    }

    public void setCarconfig(String carconfig) {
        this.carconfig = carconfig;
    }

    public String getCarnumber() {
        return carnumber;
    }

    public void setCarnumber(String carnumber) {
        this.carnumber = carnumber;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
