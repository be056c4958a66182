/*
 * Plain holder of seven string fields, each with a getter and a setter. It has no constructor
 * logic, checks or defaults, so every field stays null until something sets it.
 */
package com.jalnelia.template.index.bean;

/**
 * A car tile of the home and shop lists, filled by hand. carImg is the full image URL.
 */
public class CarBean {
    /**
     * Kept as text, so any form the id is set in comes back unchanged.
     */
    private String carId;
    private String carImg;
    private String carModel;
    private String type;
    /**
     * Price is a string, so any number format or unit is whatever the caller set, and computing
     * with it needs parsing first.
     */
    private String price;
    private String deadline;
    private String procedure;

    public String getCarId() {
        return carId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public String getCarImg() {
        return carImg;
    }

    public void setCarImg(String carImg) {
        this.carImg = carImg;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getProcedure() {
        return procedure;
    }

    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }
}
