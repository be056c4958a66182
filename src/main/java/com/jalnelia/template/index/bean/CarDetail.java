/*
 * Carries one car's data between screens as a Serializable object. There are two ways to build it:
 * the no-argument constructor leaves everything to the setters, and the OrderInfo constructor
 * copies the fields an order provides. Most fields are strings with a getter and a setter. phone
 * and serviceid have only setters, carImages holds the list it was given, and the collection flag
 * is a boolean read through iscollection().
 */
package com.jalnelia.template.index.bean;

import com.jalnelia.template.car.bean.OrderInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A car as the old detail and list screens show it, filled by hand. Serializable, as it travels in
 * the extra "detail".
 */
public class CarDetail implements Serializable {
    private String id;
    private String name;
    private String carsource;
    private String color;
    private String comment;
    private String freeze;
    private String light;
    private String phone;
    /**
     * Price and seckillvalue are both strings shown as received; nothing here parses or compares
     * them.
     */
    private String price;
    private String seckillvalue;
    private String procedure;
    private String sale;
    private String serviceid;
    private String shopid;
    private String shopname;
    private String shoptype;
    private String sourceinfo;
    private String sourceplace;
    private String deadline;
    private String date;
    /**
     * Status is free text; no value is checked or limited in this class.
     */
    private String status;
    private String time;
    private String carImage;
    /**
     * Serializing this object also serializes this list, so it must be a serializable List
     * implementation such as ArrayList. The setter stores the caller's list itself, so later
     * changes to that list show through getCarImages.
     */
    private List<String> carImages;
    // whether the user has collected this car
    private boolean iscollection;

    /**
     * Leaves every string and the list null and the collection flag false until the setters fill
     * them.
     */
    public CarDetail() {
    }

    /**
     * The car of an existing order, for paying it: the order time stands in for the date.
     */
    public CarDetail(OrderInfo orderInfo) {
        // A null orderInfo throws NullPointerException here at the first getter call. Only nine
        // fields are copied; id, shopid, status, the images and the rest stay null, so a screen
        // reading them from an order-built object must handle null.
        this.name = orderInfo.getCarName();
        this.carsource = orderInfo.getCarsource();
        this.deadline = orderInfo.getDeadline();
        this.color = orderInfo.getColor();
        this.price = orderInfo.getPrice();
        this.shopname = orderInfo.getShopname();
        this.sale = orderInfo.getSale();
        // date and time both take the order's time, so for an order-built object getDate and
        // getTime return the same string.
        this.date = orderInfo.getTime();
        this.time = orderInfo.getTime();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCarsource() {
        return carsource;
    }

    public void setCarsource(String carsource) {
        this.carsource = carsource;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFreeze() {
        return freeze;
    }

    public void setFreeze(String freeze) {
        this.freeze = freeze;
    }

    public String getLight() {
        return light;
    }

    public void setLight(String light) {
        this.light = light;
    }

    /**
     * Only a setter exists, so nothing in this class hands the phone back out.
     */
    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getProcedure() {
        return procedure;
    }

    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }

    public String getSale() {
        return sale;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }

    /**
     * Like phone, serviceid can be set but this class offers no getter for it.
     */
    public void setServiceid(String serviceid) {
        this.serviceid = serviceid;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getShoptype() {
        return shoptype;
    }

    public void setShoptype(String shoptype) {
        this.shoptype = shoptype;
    }

    public String getSourceinfo() {
        return sourceinfo;
    }

    public void setSourceinfo(String sourceinfo) {
        this.sourceinfo = sourceinfo;
    }

    public String getSourceplace() {
        return sourceplace;
    }

    public void setSourceplace(String sourceplace) {
        this.sourceplace = sourceplace;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCarImage() {
        return carImage;
    }

    public void setCarImage(String carImage) {
        this.carImage = carImage;
    }

    public List<String> getCarImages() {
        return carImages;
    }

    public void setCarImages(List<String> carImages) {
        this.carImages = carImages;
    }

    /**
     * The getter keeps the field's own name, iscollection(), and has no get or is prefix.
     */
    public boolean iscollection() {
        return iscollection;
    }

    public void setIscollection(boolean iscollection) {
        this.iscollection = iscollection;
    }
}
