/*
 * Holds one list entry as ten string fields, an int count and a long time, each with a getter and
 * a setter and no logic. The two primitive fields read as 0 rather than null when they were never
 * set.
 */
package com.jalnelia.template.index.bean;

/**
 * A car of the special-price list, filled by hand; car_url is the full image URL and time the raw
 * number received.
 */
public class SeccarInfo {
    private String id;
    /**
     * The underscore stays in the accessor names, getCar_url and setCar_url, so code looking for
     * carUrl will not find them.
     */
    private String car_url;
    private String name;
    private String price;
    /**
     * Kept as text like price, so comparing or adding the two needs parsing first.
     */
    private String seckillvalue;
    /**
     * An int, so an unset number reads as 0 and cannot be told apart from a real 0.
     */
    private int number;
    private String carsource;
    private String deadline;
    private String color;
    private String companyname;
    private String status;
    /**
     * A long holding the raw value as received. This class fixes no unit for it, so the code that
     * shows it must convert it, and an unset time reads as 0.
     */
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCar_url() {
        return car_url;
    }

    public void setCar_url(String car_url) {
        this.car_url = car_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSeckillvalue() {
        return seckillvalue;
    }

    public void setSeckillvalue(String seckillvalue) {
        this.seckillvalue = seckillvalue;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getCarsource() {
        return carsource;
    }

    public void setCarsource(String carsource) {
        this.carsource = carsource;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
