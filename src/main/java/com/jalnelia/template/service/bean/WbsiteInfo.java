/*
 * Holds one service site's fields as strings, set one by one while reading the reply. Only
 * province, city, address and phone have getters, so they are the only fields other code can read
 * back. Nothing is validated here; a field that is never set stays null.
 */
package com.jalnelia.template.service.bean;

/**
 * A service site of the websitelist reply, filled by hand.
 */
public class WbsiteInfo {
    /**
     * Named after the reply's own key.
     */
    private String _id;
    private String name;
    private String person_id;
    private String company;
    private String province;
    private String city;
    private String address;
    /**
     * The two numbers are kept in separate fields, phone and telephone, and only phone can be read
     * back.
     */
    private String phone;
    private String telephone;
    private String type;
    private String status;
    /**
     * et and ut are stored exactly as received.
     */
    private String et;
    private String ut;

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPerson_id(String person_id) {
        this.person_id = person_id;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEt(String et) {
        this.et = et;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }
}
