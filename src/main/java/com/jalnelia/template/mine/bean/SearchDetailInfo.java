/*
 * Holds one bid's fields as plain strings, set one at a time by the caller that reads the reply;
 * nothing is parsed or checked here, so a field that is never set stays null.
 */
package com.jalnelia.template.mine.bean;

/**
 * A bid on a car search record, filled by hand from the mysearchdetail reply.
 */
public class SearchDetailInfo {
    private String id;
    /**
     * A second id kept apart from id; both are stored as the reply gives them.
     */
    private String bidding_id;
    private String company;
    private String name;
    private String region;
    /**
     * Kept as text exactly as received, so no number format or rounding is applied before display.
     */
    private String price;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public String getBidding_id() {
        return bidding_id;
    }

    public void setBidding_id(String bidding_id) {
        this.bidding_id = bidding_id;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
