/*
 * Holds one car order as twenty-four String fields, each written through its own setter and null
 * until set; nothing converts, checks or relates them. It is Serializable and declares no
 * serialVersionUID, so its stream id is computed from the class shape. Adding, removing or
 * retyping a field therefore changes that id, and an object written before such a change can no
 * longer be read back.
 */
package com.jalnelia.template.car.bean;

import java.io.Serializable;

/**
 * A car order of the old garage and sold-car lists, filled by hand from the reply rows. pay,
 * refund and traffic are "true"/"false" strings; pictureid holds the full image URL. Serializable,
 * as it travels in the extra "orderInfo".
 */
public class OrderInfo implements Serializable {
    private String id;
    private String add;
    private String carsource;
    private String body;
    private String subject;
    private String carName;
    private String earnest;
    private String buynumber;
    private String name;
    /**
     * pay is a String, not a boolean, so checks must compare text, for example
     * "true".equals(getPay()); null, meaning never set, then counts as false.
     */
    private String pay;
    /**
     * price and earnest are kept as text, so any sum or comparison needs a parse that copes with
     * null or malformed values.
     */
    private String price;
    /**
     * refund follows the same text rule as pay; refundname is a separate field and is not derived
     * from it.
     */
    private String refund;
    private String refundname;
    private String seckill;
    /**
     * traffic is text like pay and refund, so the same string comparison applies.
     */
    private String traffic;
    private String time;
    private String status;
    private String shopname;
    private String type;
    /**
     * Expected to hold the full image URL, so whoever calls setPictureid must add any address
     * prefix before storing the value.
     */
    private String pictureid;
    private String color;
    private String deadline;
    private String sale;
    private String phone;

    public String getId() {
        return id;
    }

    /**
     * Each setter here stores the value exactly as given, including null, with no trimming or
     * validation.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    public String getCarsource() {
        return carsource;
    }

    public void setCarsource(String carsource) {
        this.carsource = carsource;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public String getEarnest() {
        return earnest;
    }

    public void setEarnest(String earnest) {
        this.earnest = earnest;
    }

    public String getBuynumber() {
        return buynumber;
    }

    public void setBuynumber(String buynumber) {
        this.buynumber = buynumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRefund() {
        return refund;
    }

    public void setRefund(String refund) {
        this.refund = refund;
    }

    public String getRefundname() {
        return refundname;
    }

    public void setRefundname(String refundname) {
        this.refundname = refundname;
    }

    public void setSeckill(String seckill) {
        this.seckill = seckill;
    }

    public String getTraffic() {
        return traffic;
    }

    public void setTraffic(String traffic) {
        this.traffic = traffic;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPictureid(String pictureid) {
        this.pictureid = pictureid;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getSale() {
        return sale;
    }

    public void setSale(String sale) {
        this.sale = sale;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
