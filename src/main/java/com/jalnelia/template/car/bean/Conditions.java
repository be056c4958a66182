package com.jalnelia.template.car.bean;

/**
 * One filter condition of a car list: the option label (parent), the chosen sub option and the car
 * type.
 */
public class Conditions {
    private String parent;
    private String sub;
    private String carType;

    public Conditions() {
    }

    public Conditions(String sub) {
        this.sub = sub;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }
}
